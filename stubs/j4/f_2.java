// Stand-in for the Telpo printer library's checked exception, under the name the code gives it.
package j4;

public class f_2 extends Exception {
    public f_2(String message) {
        super(message);
    }
}
