// Stand-in for the constraint solver's goal row (package solver): the row the solver minimizes.
package solver;

public class GoalRow {
}
