/*
 * Implements a block of string and character script operations plus the menu entries for another
 * actor. runScriptOp works on two shared stacks: strings in RegionLoader.labels indexed by
 * CursorHelper.frameIndex, and ints in RegionLoader.spriteIds indexed by ScriptState.stackPointer.
 * It pops with pre-decrement and pushes with post-increment. It returns 1 after handling opcodes
 * 4100 to 4123 and 2 for any other opcode. drawTooltip builds an actor's name text and adds a menu
 * entry for each configured player option.
 */
package app.render;

import java.util.Calendar;
import java.util.Date;
import app.render.text.TextAppender;
import app.text.StringBuilderUtil;

public final class ScriptOps4 extends LinkedNode
{
	public static CacheFiles frameTimer;
	public int index;
	public byte[] data;
	public CacheWriter2 reader;
	public DownloadChunk writer;

   /**
    * Operands are popped before results are pushed, so a result reuses the slot of the first
    * operand; of two popped strings, the one lower on the stack is the first.
    */
   public static int runScriptOp(int opcode) {
      int index;
      if(opcode == 4100) {
         // Pops a string and an int and pushes their concatenation, e.g. "Lv" and 5 give "Lv5".
         String text = RegionLoader.labels[--CursorHelper.frameIndex];
         int value = RegionLoader.spriteIds[--ScriptState.stackPointer];
         RegionLoader.labels[CursorHelper.frameIndex++] = text + value;
         return 1;
      } else if(opcode == 4101) {
         // Drops both strings at once; the one lower on the stack comes first in the joined
         // result.
         CursorHelper.frameIndex -= 2;
         index = CursorHelper.frameIndex;
         String first = RegionLoader.labels[index];
         String second = RegionLoader.labels[index + 1];
         RegionLoader.labels[CursorHelper.frameIndex++] = TextAppender.append(first, second);
         return 1;
      } else if(opcode == 4102) {
         String text = RegionLoader.labels[--CursorHelper.frameIndex];
         int value = RegionLoader.spriteIds[--ScriptState.stackPointer];
         // The result slot is taken before the number is built, and a negative value keeps its '-'
         // from Integer.toString.
         int target = CursorHelper.frameIndex++;
         StringBuilder builder = StringBuilderUtil.create(text);
         String number;
         if(value >= 0) {
            if(value >= 0) {
               // non-negative values are written with a leading '+'
               int length = 2;
               // length starts at 2 for the sign and one digit and grows per extra digit; for 37
               // it becomes 3 and the loop below fills '+', '3', '7', while 0 gives "+0".
               int rest = value / 10;
               while(rest != 0) {
                  rest /= 10;
                  ++length;
               }

               char[] chars = new char[length];
               chars[0] = '+';
               int position = length - 1;
               while(position > 0) {
                  int quotient = value / 10;
                  int digit = value - quotient * 10;
                  if(digit >= 10) {
                     chars[position] = (char)(digit + 87);
                  } else {
                     chars[position] = (char)(digit + 48);
                  }

                  --position;
                  value = quotient;
               }

               number = new String(chars);
            } else {
               number = Integer.toString(value, 10);
            }
         } else {
            number = Integer.toString(value);
         }

         RegionLoader.labels[target] = builder.append(number).toString();
         return 1;
      } else if(opcode == 4103) {
         // Lowercases the top string in place; the stack depth stays the same.
         RegionLoader.labels[CursorHelper.frameIndex - 1] = RegionLoader.labels[CursorHelper.frameIndex - 1].toLowerCase();
         return 1;
      } else if(opcode == 4104) {
         // Pops a day count, shifts it by a fixed offset and converts days to milliseconds before
         // formatting.
         long time = (RegionLoader.spriteIds[--ScriptState.stackPointer] + 11745L) * 86400000L;
         Calendar calendar = RegionLoader.calendar;
         calendar.setTime(new Date(time));
         // Calendar fields 5, 2 and 1 are day of month, zero-based month and year; the month
         // indexes monthNames to build day-name-year text.
         int day = calendar.get(5);
         int month = calendar.get(2);
         int year = calendar.get(1);
         RegionLoader.labels[CursorHelper.frameIndex++] = day + "-" + RegionLoader.monthNames[month] + "-" + year;
         return 1;
      } else if(opcode == 4105) {
         CursorHelper.frameIndex -= 2;
         String first = RegionLoader.labels[CursorHelper.frameIndex];
         String second = RegionLoader.labels[CursorHelper.frameIndex + 1];
         // Pushes the second string only when a model exists and its gender is not 0.
         // Otherwise it pushes the first.
         EntityModel model = SessionData.viewState.model;
         if(model != null && model.gender != 0) {
            RegionLoader.labels[CursorHelper.frameIndex++] = second;
         } else {
            RegionLoader.labels[CursorHelper.frameIndex++] = first;
         }

         return 1;
      } else if(opcode == 4106) {
         // Pushes the decimal text of a popped int, e.g. -12 gives "-12".
         index = RegionLoader.spriteIds[--ScriptState.stackPointer];
         RegionLoader.labels[CursorHelper.frameIndex++] = Integer.toString(index);
         return 1;
      } else if(opcode == 4107) {
         // locale-aware comparison of two strings, pushing -1, 0 or 1
         CursorHelper.frameIndex -= 2;
         int[] intStack = RegionLoader.spriteIds;
         // The int result slot is reserved up front and filled once the comparison ends.
         int resultIndex = ScriptState.stackPointer++;
         String first = RegionLoader.labels[CursorHelper.frameIndex];
         String second = RegionLoader.labels[CursorHelper.frameIndex + 1];
         Language locale = Settings.language;
         int firstLength = first.length();
         int secondLength = second.length();
         int firstPos = 0;
         int firstPending = 0;
         int secondPos = 0;
         int secondPending = 0;
         int result;
         while(true) {
            // Subtracting the pending character code keeps consumed below the length while a
            // ligature letter is waiting, so the loop runs again to compare it.
            int consumed = firstPos - firstPending;
            int firstRank;
            int secondRank;
            ranked: {
               // Both strings are exhausted only in the else branch, which breaks ties between
               // strings equal under this case-blind first pass.
               if(consumed < firstLength || secondPos - secondPending < secondLength) {
                  // A string that runs out first sorts before the other, e.g. "ab" before "abc".
                  if(consumed >= firstLength) {
                     result = -1;
                     break;
                  }

                  if(secondPos - secondPending >= secondLength) {
                     result = 1;
                     break;
                  }

                  char firstChar;
                  if(firstPending != 0) {
                     firstChar = (char)firstPending;
                  } else {
                     firstChar = first.charAt(firstPos);
                     ++firstPos;
                  }

                  char secondChar;
                  if(secondPending != 0) {
                     secondChar = (char)secondPending;
                  } else {
                     secondChar = second.charAt(secondPos);
                     ++secondPos;
                  }

                  // ligatures and sharp s continue with a second letter
                  if(firstChar == '\u00c6') {
                     firstPending = 69;
                  } else if(firstChar == '\u00e6') {
                     firstPending = 101;
                  } else if(firstChar == '\u00df') {
                     firstPending = 115;
                  } else if(firstChar == '\u0152') {
                     firstPending = 69;
                  } else if(firstChar == '\u0153') {
                     firstPending = 101;
                  } else {
                     firstPending = 0;
                  }

                  if(secondChar == '\u00c6') {
                     secondPending = 69;
                  } else if(secondChar == '\u00e6') {
                     secondPending = 101;
                  } else if(secondChar == '\u00df') {
                     secondPending = 115;
                  } else if(secondChar == '\u0152') {
                     secondPending = 69;
                  } else if(secondChar == '\u0153') {
                     secondPending = 101;
                  } else {
                     secondPending = 0;
                  }

                  // Characters equal after normalizing, or equal ignoring case, are skipped; the
                  // first pair that still differs decides by its rank in the current language.
                  char firstNormalized = CharOrder.normalize(firstChar, locale);
                  char secondNormalized = CharOrder.normalize(secondChar, locale);
                  if(secondNormalized == firstNormalized || java.lang.Character.toUpperCase(firstNormalized) == java.lang.Character.toUpperCase(secondNormalized)) {
                     continue;
                  }

                  char firstLower = java.lang.Character.toLowerCase(firstNormalized);
                  char secondLower = java.lang.Character.toLowerCase(secondNormalized);
                  if(secondLower == firstLower) {
                     continue;
                  }

                  firstRank = CharOrder.rank(firstLower, locale);
                  secondRank = CharOrder.rank(secondLower, locale);
               } else {
                  // Tie-break passes: raw characters compared ignoring case, scanning from the end
                  // for Language.reversed, then length, then the first case-sensitive difference;
                  // e.g. "apple" and "Apple" stay equal until the last pass, which ranks 'a'
                  // against 'A'.
                  int common = Math.min(firstLength, secondLength);
                  for(int offset = 0; offset < common; ++offset) {
                     int firstIndex;
                     int secondIndex;
                     if(locale == Language.reversed) {
                        firstIndex = firstLength - 1 - offset;
                        secondIndex = secondLength - 1 - offset;
                     } else {
                        firstIndex = offset;
                        secondIndex = firstIndex;
                     }

                     char firstChar = first.charAt(firstIndex);
                     char secondChar = second.charAt(secondIndex);
                     if(secondChar != firstChar && java.lang.Character.toUpperCase(firstChar) != java.lang.Character.toUpperCase(secondChar)) {
                        char firstLower = java.lang.Character.toLowerCase(firstChar);
                        char secondLower = java.lang.Character.toLowerCase(secondChar);
                        if(secondLower != firstLower) {
                           firstRank = CharOrder.rank(firstLower, locale);
                           secondRank = CharOrder.rank(secondLower, locale);
                           break ranked;
                        }
                     }
                  }

                  result = firstLength - secondLength;
                  if(result != 0) {
                     break;
                  }

                  int position = 0;
                  while(true) {
                     if(position >= common) {
                        result = 0;
                        // Strings identical character for character give 0.
                        intStack[resultIndex] = result > 0 ? 1 : result < 0 ? -1 : 0;
                        return 1;
                     }

                     char firstChar = first.charAt(position);
                     char secondChar = second.charAt(position);
                     if(firstChar != secondChar) {
                        firstRank = CharOrder.rank(firstChar, locale);
                        secondRank = CharOrder.rank(secondChar, locale);
                        break;
                     }

                     ++position;
                  }
               }
            }

            result = firstRank - secondRank;
            break;
         }

         intStack[resultIndex] = result > 0 ? 1 : result < 0 ? -1 : 0;
         return 1;
      } else if(opcode == 4108) {
         String text = RegionLoader.labels[--CursorHelper.frameIndex];
         // Pops the text, then a width and a font id; the font is decoded from file 0 of group
         // fontId, and splitLines fills the shared Font.lines buffer and returns the line count
         // pushed here.
         ScriptState.stackPointer -= 2;
         int[] maxWidth = new int[1];
         maxWidth[0] = RegionLoader.spriteIds[ScriptState.stackPointer];
         int fontId = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
         byte[] fontData = World.interfaceLoader.textureArchive.getFileDecoded(fontId, 0, null);
         Font font = new Font(fontData);
         RegionLoader.spriteIds[ScriptState.stackPointer++] = font.splitLines(text, maxWidth, Font.lines);
         return 1;
      } else if(opcode == 4109) {
         String text = RegionLoader.labels[--CursorHelper.frameIndex];
         ScriptState.stackPointer -= 2;
         int[] maxWidth = new int[1];
         maxWidth[0] = RegionLoader.spriteIds[ScriptState.stackPointer];
         int fontId = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
         byte[] fontData = World.interfaceLoader.textureArchive.getFileDecoded(fontId, 0, null);
         Font font = new Font(fontData);
         int target = ScriptState.stackPointer++;
         String[] lines = Font.lines;
         // Reads the lines back from the shared Font.lines buffer and pushes the largest
         // stringWidth among them; zero lines push 0.
         int lineCount = font.splitLines(text, maxWidth, lines);
         int widest = 0;
         for(int line = 0; line < lineCount; ++line) {
            int width = font.stringWidth(lines[line]);
            if(width > widest) {
               widest = width;
            }
         }

         RegionLoader.spriteIds[target] = widest;
         return 1;
      } else if(opcode == 4110) {
         CursorHelper.frameIndex -= 2;
         String first = RegionLoader.labels[CursorHelper.frameIndex];
         String second = RegionLoader.labels[CursorHelper.frameIndex + 1];
         // Pops two strings and a flag; only the value 1 selects the first string, any other value
         // selects the second.
         if(RegionLoader.spriteIds[--ScriptState.stackPointer] == 1) {
            RegionLoader.labels[CursorHelper.frameIndex++] = first;
         } else {
            RegionLoader.labels[CursorHelper.frameIndex++] = second;
         }

         return 1;
      } else if(opcode == 4111) {
         // Rewrites the top string in place through Font.format without changing the stack depth.
         index = CursorHelper.frameIndex - 1;
         RegionLoader.labels[index] = Font.format(RegionLoader.labels[index]);
         return 1;
      } else if(opcode == 4112) {
         String text = RegionLoader.labels[--CursorHelper.frameIndex];
         int character = RegionLoader.spriteIds[--ScriptState.stackPointer];
         // Pops a string and a character code and pushes the string with that character appended,
         // e.g. "ab" and 99 give "abc".
         RegionLoader.labels[CursorHelper.frameIndex++] = StringBuilderUtil.create(text).append((char)character).toString();
         return 1;
      } else if(opcode == 4113) {
         // printable ASCII, Latin-1 and a few extra CP1252 characters
         char character = (char)RegionLoader.spriteIds[--ScriptState.stackPointer];
         // Pushes 1 when the code passes the test, else 0; the int is narrowed to a char first, so
         // only its low 16 bits count.
         RegionLoader.spriteIds[ScriptState.stackPointer++] = character >= ' ' && character <= '~' || character >= '\u00a0' && character <= '\u00ff' || character == '\u20ac' || character == '\u0152' || character == '\u2014' || character == '\u0153' || character == '\u0178' ? 1 : 0;
         return 1;
      } else if(opcode == 4114) {
         index = RegionLoader.spriteIds[--ScriptState.stackPointer];
         RegionLoader.spriteIds[ScriptState.stackPointer++] = CharFilter.isAllowed((char)index)?1:0;
         return 1;
      } else if(opcode == 4115) {
         char character = (char)RegionLoader.spriteIds[--ScriptState.stackPointer];
         // Only ASCII letters count; accented letters push 0.
         RegionLoader.spriteIds[ScriptState.stackPointer++] = character >= 'A' && character <= 'Z' || character >= 'a' && character <= 'z' ? 1 : 0;
         return 1;
      } else if(opcode == 4116) {
         index = RegionLoader.spriteIds[--ScriptState.stackPointer];
         RegionLoader.spriteIds[ScriptState.stackPointer++] = Actor.isDigit((char)index)?1:0;
         return 1;
      } else if(opcode == 4117) {
         String text = RegionLoader.labels[--CursorHelper.frameIndex];
         if(text != null) {
            // A null string counts as length 0 instead of failing.
            RegionLoader.spriteIds[ScriptState.stackPointer++] = text.length();
         } else {
            RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
         }

         return 1;
      } else if(opcode == 4118) {
         String text = RegionLoader.labels[--CursorHelper.frameIndex];
         ScriptState.stackPointer -= 2;
         int start = RegionLoader.spriteIds[ScriptState.stackPointer];
         int end = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
         // start is inclusive and end exclusive; indexes outside the string make substring throw.
         RegionLoader.labels[CursorHelper.frameIndex++] = text.substring(start, end);
         return 1;
      } else if(opcode == 4119) {
         String text = RegionLoader.labels[--CursorHelper.frameIndex];
         StringBuilder builder = new StringBuilder(text.length());
         boolean inTag = false;

         for(int position = 0; position < text.length(); ++position) {
            char character = text.charAt(position);
            // Characters from '<' to the next '>' are dropped together with both brackets, e.g.
            // "<b>Hi</b>" gives "Hi"; an unclosed '<' drops the rest of the text.
            if(character == 60) {
               inTag = true;
            } else if(character == 62) {
               inTag = false;
            } else if(!inTag) {
               builder.append(character);
            }
         }

         RegionLoader.labels[CursorHelper.frameIndex++] = builder.toString();
         return 1;
      } else if(opcode == 4120) {
         String text = RegionLoader.labels[--CursorHelper.frameIndex];
         int character = RegionLoader.spriteIds[--ScriptState.stackPointer];
         // Pushes the first index of the popped character code, or -1 when it is absent.
         RegionLoader.spriteIds[ScriptState.stackPointer++] = text.indexOf(character);
         return 1;
      } else if(opcode == 4121) {
         CursorHelper.frameIndex -= 2;
         String text = RegionLoader.labels[CursorHelper.frameIndex];
         String search = RegionLoader.labels[CursorHelper.frameIndex + 1];
         // The search starts at the popped index and pushes -1 when the second string does not
         // occur from there.
         int from = RegionLoader.spriteIds[--ScriptState.stackPointer];
         RegionLoader.spriteIds[ScriptState.stackPointer++] = text.indexOf(search, from);
         return 1;
      } else if(opcode == 4122) {
         RegionLoader.labels[CursorHelper.frameIndex - 1] = RegionLoader.labels[CursorHelper.frameIndex - 1].toUpperCase();
         return 1;
      } else if(opcode == 4123) {
         // Pops three strings; model.animFrame 0 selects the first, 1 the second, and any other
         // value or a missing model selects the third.
         CursorHelper.frameIndex -= 3;
         String first = RegionLoader.labels[CursorHelper.frameIndex];
         String second = RegionLoader.labels[CursorHelper.frameIndex + 1];
         String fallback = RegionLoader.labels[CursorHelper.frameIndex + 2];
         EntityModel model = SessionData.viewState.model;
         if(model == null) {
            RegionLoader.labels[CursorHelper.frameIndex++] = fallback;
         } else if(model.animFrame == 0) {
            RegionLoader.labels[CursorHelper.frameIndex++] = first;
         } else if(model.animFrame == 1) {
            RegionLoader.labels[CursorHelper.frameIndex++] = second;
         } else {
            RegionLoader.labels[CursorHelper.frameIndex++] = fallback;
         }

         return 1;
      } else {
         // Unknown opcodes leave both stacks unchanged.
         return 2;
      }
   }

   /**
    * Adds entries only for an actor other than the local one and only while fewer than 400 menu
    * entries exist; the name text combines up to three icon tags, the position text and either a
    * level or a skill value.
    */
   public static final void drawTooltip(Actor actor, int x, int y, int index) {
      if(SessionData.viewState != actor && GameClient.menuOptionCount < 400) {
         ObjectInfo[] infos = QueuedNote.getInfoTable();
         ObjectInfo first = (ObjectInfo)TlsSocket.findByCode(infos, actor.facing);
         ObjectInfo second = (ObjectInfo)TlsSocket.findByCode(infos, actor.spotAnimId);
         ObjectInfo third = (ObjectInfo)TlsSocket.findByCode(infos, actor.spotAnimHeight);
         // Icon ids of -1 are left out, and the second and third icons are each compared only
         // against the first.
         String label = (first.iconId != -1?PolynomialSolver.formatImgTag(first.iconId):"") + (second.iconId != -1 && second.iconId != first.iconId?PolynomialSolver.formatImgTag(second.iconId):"") + (third.iconId != -1 && third.iconId != first.iconId?PolynomialSolver.formatImgTag(third.iconId):"") + actor.position;
         String name;
         // A zero varpValue shows the level with a colour tag chosen from the actor's and the
         // local player's varpId; otherwise the skill value is shown.
         if(actor.varpValue == 0) {
            name = actor.desc[0] + label + actor.desc[1] + CacheFiles.levelColorTag(actor.varpId, SessionData.viewState.varpId) + "  (level-" + actor.varpId + ")" + actor.desc[2];
         } else {
            name = actor.desc[0] + label + actor.desc[1] + "  (skill-" + actor.varpValue + ")" + actor.desc[2];
         }

         if(GameClient.selectionActive) {
            // In target mode, an entry with opcode 15 is added only when bit 8 of the target mask is
            // set.
            if((Config.debugLevel & 8) == 8) {
               WorldMapSectionType.showMessage(GameClient.targetName, GameClient.targetText + " -> " + ColourTag.colorTag(16777215) + name, 15, x, y, index);
            }
         } else {
            // Options are added from slot 7 down to 0, each with its opcode plus a priority of
            // 2000 or 0, e.g. opcode 44 becomes 2044.
            for(int option = 7; option >= 0; --option) {
               if(GameClient.playerOptions[option] != null) {
                  int priority = 2000;
                  if(GameClient.playerOptions[option].equalsIgnoreCase("Attack")) {
                     AttackOption attackOption = GameClient.attackOption;
                     if(attackOption == AttackOption.AttackOption_hidden) {
                        continue;
                     }

                     // Hidden Attack options add no entry; levelPriority is 2000 when Attack is
                     // always right-click, or when it depends on combat levels and the actor's
                     // varpId exceeds the local one, otherwise 0.
                     int levelPriority = attackOption != AttackOption.AttackOption_alwaysRightClick && (AttackOption.AttackOption_dependsOnCombatLevels != attackOption || actor.varpId <= SessionData.viewState.varpId) ? 0 : 2000;
                     int localTint = SessionData.viewState.teamId;
                     int tint;
                     // With both team ids non-zero, a different team drops the priority to 0 and
                     // the same team keeps 2000; without teams, the default option on a visible
                     // actor keeps 2000 and every other case uses levelPriority.
                     if(localTint != 0 && (tint = actor.teamId) != 0) {
                        if(tint != localTint) {
                           priority = 0;
                        }
                     } else if(attackOption != AttackOption.AttackOption_defaultOption || !actor.isVisibleInRegion()) {
                        priority = levelPriority;
                     }
                  } else if(!GameClient.playerOptionPriorities[option]) {
                     priority = 0;
                  }

                  int opcode = GameClient.playerOptionOpcodes[option] + priority;
                  WorldMapSectionType.showMessage(GameClient.playerOptions[option], ColourTag.colorTag(16777215) + name, opcode, x, y, index);
               }
            }
         }

         // Only the first existing entry with opcode 23 gets its target text replaced by the name,
         // after which the method returns.
         for(int entry = 0; entry < GameClient.menuOptionCount; ++entry) {
            if(GameClient.menuOpcodes[entry] == 23) {
               GameClient.menuTargets[entry] = ColourTag.colorTag(16777215) + name;
               return;
            }
         }
      }

   }
}
