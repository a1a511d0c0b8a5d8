package model;

/**
 * The welcome popup state and menu index kept until the web bridge is ready.
 */
public class WelcomeState {
    public int state;
    public int index;
}
