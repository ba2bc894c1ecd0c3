package com.altario.CircularData.p2g.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Coupons and products that equals matches hash alike, also with fields left unset. */
public class ShoppingListItemHashTest {

    @Test
    public void equalCouponsAndProductsHashAlike() {
        Coupon coupon = new Coupon();
        coupon.setId(7);
        Coupon renamed = new Coupon();
        renamed.setId(7);
        renamed.setName("Chicken");
        assertEquals(coupon, renamed);
        assertEquals(coupon.hashCode(), renamed.hashCode());

        // equal by idPig, and by idMwg where one has no idPig
        Product product = new Product();
        product.setIdPig("x");
        product.setIdMwg(7);
        Product twoOf = new Product();
        twoOf.setIdPig("x");
        twoOf.setQuantity(2);
        Product noPig = new Product();
        noPig.setIdMwg(7);
        assertEquals(product, twoOf);
        assertEquals(product.hashCode(), twoOf.hashCode());
        assertEquals(product, noPig);
        assertEquals(product.hashCode(), noPig.hashCode());
    }
}
