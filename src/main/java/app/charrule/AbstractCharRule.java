package app.charrule;

import org.commonmark.node.Emphasis;
import org.commonmark.node.Node;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;

import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;

/**
 * Delimiter handler for a single character: one delimiter wraps the enclosed nodes in emphasis,
 * two delimiters wrap them in strong emphasis.
 */
public abstract class AbstractCharRule implements DelimiterProcessor {

    public final char symbol;

    /**
     * Construct an instance for a given symbol.
     * @param symbol character symbol
     */
    public AbstractCharRule(char symbol) {
        this.symbol = symbol;
    }

    @Override
    public int getDelimiterUse(DelimiterRun opener,
                         DelimiterRun closer) {
        // A run that can both open and close does not match when the combined lengths are a
        // multiple of three, unless the closer's own length is a multiple of three.
        if ((opener.canClose() || closer.canOpen()) &&
                (closer.originalLength() % 3 != 0) &&
                (((opener.originalLength() + closer.originalLength()) % 3) == 0)) {
            // Returns 0 so the two runs do not pair. For example, if the opener can close and the
            // runs have original lengths 1 and 2, the sum is 3 and 2 is not a multiple of three,
            // so 0 is returned.
            return 0;
        }

        // Strong emphasis needs at least two delimiters left in both runs. Otherwise only one
        // delimiter is used.
        if (opener.length() >= 2 && closer.length() >= 2) {
            return 2;
        }

        return 1;
    }

    @Override
    public char getOpeningCharacter() {
        return symbol;
    }

    @Override
    public void process(
            Text opener,
            Text closer,
            int delimiterCount) {
        String delimiter = String.valueOf(getClosingCharacter());
        Node emphasis;
        if (delimiterCount == 1) {
            emphasis = new Emphasis(delimiter);
        } else {
            emphasis = new StrongEmphasis(delimiter + delimiter);
        }

        Node tmp = opener.getNext();
        // Moves every node strictly between opener and closer into the emphasis node. The next
        // sibling is read before appendChild relocates tmp.
        while (tmp != null && tmp != closer) {
            Node next = tmp.getNext();
            emphasis.appendChild(tmp);
            tmp = next;
        }

        // The emphasis node ends up after the opener, and so before the closer.
        opener.insertAfter(emphasis);
    }

    @Override
    public int getMinLength() {
        return 1;
    }

    @Override
    public char getClosingCharacter() {
        return symbol;
    }
}
