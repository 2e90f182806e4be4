/*
 * Holds a title and a description as public mutable fields, both non-null from the start.
 */
package app.session.model;

public class TextPair {

    public String title = "";
    public String description = "";
}
