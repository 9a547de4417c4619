package common;

/**
 * Empty class with no members; it is only the type of an unused field.
 */
public class SoftKeyboard {

}
