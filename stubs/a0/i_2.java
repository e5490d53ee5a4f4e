// Stand-in for the image loader's plugin handler type; the plugins package only names it as a
// parameter type.
package a0;

public class i_2 {
}
