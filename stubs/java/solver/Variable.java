// Stand-in for the constraint solver's SolverVariable (package solver): one unknown, with its
// weight at each of the 9 strength levels.
package solver;

public class Variable {

   public final float[] strengthVector = new float[9];
}
