// Stand-in for the result type a Play services task completes with (package results).
package results;

public interface Result {
}
