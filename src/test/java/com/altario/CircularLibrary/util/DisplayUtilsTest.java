/*
 * Exercises the static input validators of DisplayUtils, giving each rule at least one accepted
 * input and one or more refused inputs right at its edges.
 */
package com.altario.CircularLibrary.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The input rules of the sign-in, registration, e-mail, store search and scan forms.
 */
public class DisplayUtilsTest {

    @Test
    public void emailNeedsLocalPartDomainAndTopLevelDomain() {
        assertTrue(DisplayUtils.isEmailAddressValid("jane.doe+list@mail.example.com"));
        // A domain with no dot after it fails, even though both a local part and a domain are
        // present.
        assertFalse(DisplayUtils.isEmailAddressValid("jane.doe@example"));
        assertFalse(DisplayUtils.isEmailAddressValid("@example.com"));
        assertFalse(DisplayUtils.isEmailAddressValid("jane doe@example.com"));
    }

    @Test
    public void passwordNeedsSixCharacters() {
        assertTrue(DisplayUtils.isPasswordValid("abc123"));
        // Five characters fail and six pass, so the limit lies between them.
        assertFalse(DisplayUtils.isPasswordValid("abc12"));
    }

    @Test
    public void nameIsLettersWithSpacesApostrophesAndHyphens() {
        assertTrue(DisplayUtils.isNameValid(" Mary-Jane O'Brien "));
        // Spaces around a name are accepted, but whitespace alone does not count as a name.
        assertFalse(DisplayUtils.isNameValid("   "));
        assertFalse(DisplayUtils.isNameValid("R2D2"));
    }

    @Test
    public void zipIsFiveDigits() {
        assertTrue(DisplayUtils.isZipValid("17821"));
        assertFalse(DisplayUtils.isZipValid("1782"));
        // The ZIP+4 form is refused; only plain five digits pass.
        assertFalse(DisplayUtils.isZipValid("17821-1234"));
    }

    @Test
    public void cityStateIsCityCommaTwoLetterState() {
        assertTrue(DisplayUtils.isCityStateStringValid("ST. LOUIS, MO"));
        // The space after the comma is optional.
        assertTrue(DisplayUtils.isCityStateStringValid("WILKES-BARRE,PA"));
        assertFalse(DisplayUtils.isCityStateStringValid("SPRINGFIELD"));
        // A spelled-out state fails, even with the comma in place.
        assertFalse(DisplayUtils.isCityStateStringValid("SPRINGFIELD, ILLINOIS"));
    }

    @Test
    public void skuIsAnEightOrTwelveToFourteenDigitCode() {
        assertTrue(DisplayUtils.isSkuValid("041220576463"));
        assertTrue(DisplayUtils.isSkuValid("96385074"));
        // Ten digits fall between the accepted lengths of 8 and 12, and a letter fails even at the
        // valid length of 12.
        assertFalse(DisplayUtils.isSkuValid("0412205764"));
        assertFalse(DisplayUtils.isSkuValid("04122057646A"));
    }
}
