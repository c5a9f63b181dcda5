/*
 * Builds the Login, Back and Register commands, each typed OK with priority 1. Every call returns
 * a new Command, so forms hold one instance and match it by reference.
 */
package multiapp;

import javax.microedition.lcdui.Command;

/**
 * Factory for creating standard commands used across the application.
 */
public final class CommandFactory {

    public static Command createLoginCommand() {
        return new Command("Login", Command.OK, 1);
    }

    public static Command createBackCommand() {
        return new Command("Back", Command.OK, 1);
    }

    public static Command createRegisterCommand() {
        return new Command("Register", Command.OK, 1);
    }
}
