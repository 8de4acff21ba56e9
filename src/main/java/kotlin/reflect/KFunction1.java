/*
 * Declares KFunction1 as a Function1 subtype with no added members.
 */
package kotlin.reflect;

import kotlin.jvm.functions.Function1;

public interface KFunction1 extends Function1 {
}
