// Stand-in for appcompat's support ActionMode (package actionmode): built on the platform's
// ActionMode, so callbacks take it as is.
package actionmode;

import android.view.ActionMode;

public abstract class ModeBase extends ActionMode {
}
