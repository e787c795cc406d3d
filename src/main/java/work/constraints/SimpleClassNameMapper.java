/*
 * Stateless one-argument function, shared through INSTANCE, that turns a controllers Item into a
 * display string.
 */
package work.constraints;

import controllers.Item;
import functions.Function1;
import lambdas.Lambda;
import support.Checks;

// Maps an item to the simple name of its class.
public final class SimpleClassNameMapper extends Lambda implements Function1 {
    public static final SimpleClassNameMapper INSTANCE = new SimpleClassNameMapper();

    public SimpleClassNameMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        // An argument that is not an Item fails this cast with ClassCastException.
        Item item = (Item) o;
        Checks.checkParameterNotNull(item, "it");
        // The runtime class is used, so an instance of a nested subclass Outer.Inner yields
        // "Inner" rather than "Item".
        return item.getClass().getSimpleName();
    }
}
