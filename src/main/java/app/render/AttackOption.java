/*
 * Lists the attack-option choices, each tied to a fixed integer code that getCode exposes through
 * the CodedEnum interface.
 */
package app.render;

public enum AttackOption implements CodedEnum {

   AttackOption_dependsOnCombatLevels(0),
   AttackOption_alwaysRightClick(1),
   AttackOption_alwaysLeftClick(2),
   AttackOption_hidden(3),
   AttackOption_defaultOption(4);

   public final int id;

   private AttackOption(int id) {
      this.id = id;
   }

   @Override
   public final int getCode() {
      return this.id;
   }
}
