// Stand-in for the coroutine runtime's scope type.
package v1;

public interface a_2 {
}
