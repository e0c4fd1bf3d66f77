package app.body;

/**
 * Content of an HTTP request body; its text, as toString gives it, is what is sent.
 */
public interface BodyContent {
}
