package app.render;

/**
 * One loading step: an archive whose groups are being fetched, weighted by its group count.
 * The steps sit in GameClient.loadingSteps; ScriptCommands turns the weights into progress.
 */
public class ChatMessages {
   public final ArchiveStore archive;
   public final int weight;

   public ChatMessages(ArchiveStore archive) {
      this.archive = archive;
      this.weight = archive.groupCount;
   }
}
