/*
 * Accumulates each line passed to output into a buffer and logs it with its id; toString returns
 * every line received so far.
 */
package com.altelin.android.lib.root.utils;

public class CommandCapture extends Command {
    private StringBuilder sb = new StringBuilder();

    public CommandCapture(int id, String... command) {
        super(id, command);
    }

    public void output(int id, String line) {
        // Each line gets a trailing newline, so lines "a" and "b" produce "a\nb\n".
        sb.append(line).append('\n');
        RootTools.log("Command", "ID: " + id + ", " + line);
    }

    public String toString() {
        return sb.toString();
    }
}
