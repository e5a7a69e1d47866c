#!/usr/bin/env python3
"""Rewrites a Kotlin compiler plugin jar built for the embeddable compiler (IntelliJ classes
shaded under org.jetbrains.kotlin.com.intellij) for the plain compiler that kotlin-maven-plugin
runs (com.intellij): every class file's UTF-8 constants are relocated in place."""
import struct, sys, zipfile

OLD = [(b"org/jetbrains/kotlin/com/intellij/", b"com/intellij/"),
       (b"org.jetbrains.kotlin.com.intellij.", b"com.intellij.")]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def relocate(data):
    for old, new in OLD:
        data = data.replace(old, new)
    return data


def rewrite_class(b):
    count = struct.unpack(">H", b[8:10])[0]
    out, pos, i = [b[:10]], 10, 1
    while i < count:
        tag = b[pos]
        if tag == 1:
            n = struct.unpack(">H", b[pos + 1:pos + 3])[0]
            s = relocate(b[pos + 3:pos + 3 + n])
            out.append(bytes([1]) + struct.pack(">H", len(s)) + s)
            pos += 3 + n
        else:
            size = SIZES[tag]
            out.append(b[pos:pos + 1 + size])
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(b[pos:])
    return b"".join(out)


src, dst = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, "w", zipfile.ZIP_DEFLATED) as zout:
    for item in zin.infolist():
        data = zin.read(item.filename)
        if item.filename.endswith(".class"):
            data = rewrite_class(data)
        elif item.filename.startswith("META-INF/services/"):
            data = relocate(data)
        zout.writestr(item, data)
