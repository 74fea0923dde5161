package startup;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Creates a component and names the initializers it depends on.
 *
 * @param <T> The type of the created component.
 */
public interface Initializer<T> {

    /**
     * Creates the component.
     *
     * @param context The {@link Context} to create it with.
     * @return A component.
     */
    @NonNull
    T create(@NonNull Context context);

    /**
     * Returns the initializers that this {@link Initializer} depends on.
     *
     * @return The list of dependencies.
     */
    @NonNull
    List<Class<? extends Initializer<?>>> dependencies();
}
