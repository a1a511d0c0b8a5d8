// Stand-in for the Amplitude analytics SDK's Revenue (obfuscated name, as the app calls it; the
// analytics service is not reachable here): holds product id, quantity and price.
package r2;

public final class i_2 {
    public String productId;
    public int quantity = 1;
    public double price;

    public void c(String productId) {
        this.productId = productId;
    }

    public void d(int quantity) {
        this.quantity = quantity;
    }

    public void b(double price) {
        this.price = price;
    }
}
