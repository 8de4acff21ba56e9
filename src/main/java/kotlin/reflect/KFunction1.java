package kotlin.reflect;

import kotlin.Function1;

public interface KFunction1 extends Function1 {
}
