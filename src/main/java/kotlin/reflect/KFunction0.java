/*
 * Declares KFunction0 as a Function0 subtype with no added members.
 */
package kotlin.reflect;

import kotlin.jvm.functions.Function0;

public interface KFunction0 extends Function0 {
}
