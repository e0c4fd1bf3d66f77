package app.render;

/**
 * One grand exchange slot as the scripts read it: state holds the status in its low three bits and
 * a buy/sell flag in bit 0x8.
 */
public final class ExchangeOffer {
   public int state;
   public int itemId;
   public int unitPrice;
   public int totalQuantity;
   public int currentQuantity;
   public int currentPrice;
}
