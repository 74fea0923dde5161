/*
 * Groups one abstract base with a public no-argument constructor and seven empty final subclasses.
 * None of them holds state or behaviour, so only their type tells them apart.
 */
package accessibility;

public interface SpanKinds {

    abstract class SpanKindBase {
        public SpanKindBase() {
        }
    }

    final class SpanKindB extends SpanKindBase {
    }

    final class SpanKindC extends SpanKindBase {
    }

    final class SpanKindD extends SpanKindBase {
    }

    final class SpanKindE extends SpanKindBase {
    }

    final class SpanKindF extends SpanKindBase {
    }

    final class SpanKindG extends SpanKindBase {
    }

    final class SpanKindH extends SpanKindBase {
    }
}
