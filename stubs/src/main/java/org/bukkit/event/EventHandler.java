// Stand-in for the Bukkit API, not the real one: marks a method that gets the event of its one
// parameter's type. No stand-in event can be cancelled, so ignoreCancelled changes nothing here.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    boolean ignoreCancelled() default false;
}
