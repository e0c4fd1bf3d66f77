package app.render;

/**
 * A yes/no test on a player name (the friends lookup that decides how a chat message is shown).
 * The statics are a sprite of the options radio buttons and a handler dropped on teardown.
 */
public abstract class Predicate {
   public static ModelSprite radioButtonSprite2;
   public static Object handler;

   public abstract boolean test(CacheKey name);
}
