package com.altelin.android.lib.root.utils;

/**
 * A shell command with its id; a subclass receives the command's output line by line.
 */
public abstract class Command {

    final int id;
    final String[] command;

    public Command(int id, String... command) {
        this.id = id;
        this.command = command;
    }

    public abstract void output(int id, String line);
}
