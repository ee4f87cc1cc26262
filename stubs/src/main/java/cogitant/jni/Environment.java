/*
 * Stand-in for the native Cogitant binding (cogitant.jni), for development; not the real product. The
 * environment that programs create; where the binding calls a native library, this one does the work in
 * plain Java (cogitant.base.Environment).
 */
package cogitant.jni;

public class Environment extends cogitant.base.Environment {
}
