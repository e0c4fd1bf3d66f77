package app.render;

/**
 * One loading step: an archive whose groups are being fetched, weighted by its group count.
 * The steps sit in GameClient.loadingSteps; ScriptCommands turns the weights into progress.
 */
public class ChatMessages {
   public final DownloadChunk archive;
   public final int weight;

   public ChatMessages(DownloadChunk archive) {
      this.archive = archive;
      this.weight = archive.groupCount;
   }
}
