// Stand-in for androidx lifecycle's ViewModelProvider.NewInstanceFactory: the creation-extras key
// under which the model's store key is handed to the factory.
package androidx.lifecycle;

public class NewInstanceFactory {

   public static final Object VIEW_MODEL_KEY = "androidx.lifecycle.ViewModelProvider.NewInstanceFactory.ViewModelKey";
}
