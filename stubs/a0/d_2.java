// Stand-in for the image loader's configuration type; the plugins package only names it as a
// parameter type.
package a0;

public class d_2 {
}
