// Stand-in for androidx lifecycle's CreationExtras.Empty (package viewmodelextras): no extra values
// for creating a view model.
package viewmodelextras;

import java.util.Collections;
import java.util.Map;

public class EmptyExtras {

   public static final EmptyExtras instance = new EmptyExtras();

   public final Map<Object, Object> values = Collections.emptyMap();
}
