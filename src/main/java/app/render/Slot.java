package app.render;

/**
 * An entry of the name table in HttpResponse.logger. state caches the looked-up answer for its
 * name; DelayFadeTask.resetFadeAll puts it back to the default so it is looked up again.
 */
public class Slot extends SortableNode {
   public DataType state;
}
