// Stand-in for the Amplitude analytics SDK's Revenue (the analytics service is not reachable
// here): holds product id, quantity and price.
package com.amplitude.core.events;

public final class Revenue {
    public String productId;
    public int quantity = 1;
    public double price;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
