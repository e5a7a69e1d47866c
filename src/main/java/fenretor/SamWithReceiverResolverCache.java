/*
 * Stores resolvers and a cache that the storage manager creates, for later lookups keyed by
 * CacheKey. Both constructor arguments go through Intrinsics.f with their parameter names before
 * they are kept.
 */
package fenretor;

import cf.CacheKey;

import kotlin.reflect.jvm.internal.impl.storage.StorageManager;
import kotlin.reflect.jvm.internal.impl.storage.b_2;
import kotlin.reflect.jvm.internal.impl.types.j0_2;

import ne.Intrinsics;

public final class SamWithReceiverResolverCache implements AuthRepository {

   public final Iterable<Object> samWithReceiverResolvers;
   public final b_2<CacheKey, j0_2> storageCache;

   public SamWithReceiverResolverCache(StorageManager storageManager, Iterable<? extends Object> samWithReceiverResolvers) {
      Intrinsics.f(storageManager, "storageManager");
      Intrinsics.f(samWithReceiverResolvers, "samWithReceiverResolvers");
      // Unchecked cast that widens the element type to Object so the field can hold any resolver
      // iterable.
      this.samWithReceiverResolvers = (Iterable<Object>) samWithReceiverResolvers;
      this.storageCache = storageManager.b();
   }
}
