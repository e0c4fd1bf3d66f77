package app.render;

/**
 * Where the loading screen stands; a reset loads again from the first step.
 */
public final class LoadingState {

   public static void reset() {
      GameClient.loadingPhase = 0;
      GameClient.loadingStepIndex = 0;
      GameClient.loadTaskIndex = 0;
   }
}
