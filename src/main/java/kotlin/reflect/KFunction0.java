package kotlin.reflect;

import kotlin.Function0;

public interface KFunction0 extends Function0 {
}
