// Stand-in for the coroutine runtime's value a collector is built on.
package payload;

public interface Payload {
}
