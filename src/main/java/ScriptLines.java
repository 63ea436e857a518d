/**
 * Parallel arrays holding one text and one code per script line.
 */
public final class ScriptLines {
    public String[] texts;
    public byte[] codes;

    public ScriptLines(int count) {
        this.texts = new String[count];
        this.codes = new byte[count];
    }
}
