/*
 * Turns an XML user response into a User, a list of Reward objects, and an optional OAuth2
 * provider configuration and token, then hands them to a UserDelegate. handleResponse checks the
 * HTTP status and, for 200, feeds the body to the inherited parse, which drives startElement and
 * endElement. endDocument then makes the success callback. Container elements either create the
 * current object or raise a context flag in startElement, and value elements fill whichever
 * current object is open when they close. The delegate hears from getUserCallback on success, on a
 * non-200 status, or on a parse failure, and the last argument is true only in the failure case.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.OAuth2ProviderConfiguration;
import com.altario.CircularData.p2g.data.OAuth2Token;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.Transaction;
import com.altario.CircularData.p2g.data.User;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.UserDelegate;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML parser for user responses
 * 
 */
public class UserParser extends XMLParser {

    /**
     * ObjectType fields
     */
    private static final String USER_ELEMENT = "User";
    /**
     * Value elements of the user object. FirstName, LastName, FSN and CustomerAdGuid are stored
     * only when they are direct children of the document root (see tagCounter); the phone and
     * address values are stored at any depth.
     */
    private static final String FIRST_NAME_ELEMENT = "FirstName";
    private static final String LAST_NAME_ELEMENT = "LastName";
    private static final String HOME_ELEMENT = "Home";
    private static final String MOBILE_ELEMENT = "Mobile";
    private static final String WORK_ELEMENT = "Work";
    private static final String ADDRESS_1_ELEMENT = "Address1";
    private static final String ADDRESS_2_ELEMENT = "Address2";
    private static final String CITY_ELEMENT = "City";
    private static final String STATE_ELEMENT = "State";
    private static final String ZIPCODE_ELEMENT = "ZipCode";
    private static final String ID_ELEMENT = "Id";
    private static final String FSN_ELEMENT = "FSN";
    private static final String CUSTOMER_AD_GUID_ELEMENT = "CustomerAdGuid";

    /**
     * Other objectType fields
     */
    private static final String BALANCES_ELEMENT = "Balances";
    /**
     * Reward elements: Balances and Benefits are wrapper contexts that choose the reward type, and
     * the rest are Reward values read in endElement.
     */
    private static final String BENEFITS_ELEMENT = "Benefits";
    private static final String NAME_ELEMENT = "Name";
    private static final String DESCRIPTION_ELEMENT = "Description";
    private static final String MESSAGE_ELEMENT = "Message";
    private static final String START_DATE_ELEMENT = "StartDate";
    private static final String END_DATE_ELEMENT = "EndDate";
    private static final String TEXT_STRING_ELEMENT = "TextString";
    private static final String PROGRAM_LINK_ELEMENT = "ProgramLink";
    private static final String PROGRAM_LINK_LABEL_ELEMENT = "ProgramLinkLabel";
    private static final String IMAGE_ELEMENT = "Image";
    private static final String FULL_IMAGE_URI = "FullImageUri";
    private static final String LIMIT_ELEMENT = "Limit";
    private static final String LIMIT_LABEL_ELEMENT = "LimitLabel";
    private static final String TOTAL_AMOUNT_ELEMENT = "TotalAmount";
    private static final String TOTAL_AMOUNT_LABEL_ELEMENT = "TotalAmountLabel";
    private static final String EXPIRATION_AMOUNT_ELEMENT = "ExpirationAmount";
    private static final String EXPIRATION_AMOUNT_LABEL_ELEMENT = "ExpirationAmountLabel";
    // Point values and transactions
    private static final String AMOUNT_ELEMENT = "Amount";
    private static final String EXPIRES_ELEMENT = "Expires";
    private static final String TRANSACTION_DATE_ELEMENT = "TransactionDate";
    private static final String RETAILER_ELEMENT = "Retailer";
    // OAuth2 configuration and token
    private static final String APPLICATION_ID_ELEMENT = "ApplicationId";
    /**
     * AuthProviderId appears in both the provider configuration and the token; the isOAuth2 flags
     * decide which object receives it.
     */
    private static final String AUTH_PROVIDER_ID_ELEMENT = "AuthProviderId";
    private static final String AUTHORIZATION_URL_ELEMENT = "AuthorizationUrl";
    private static final String SECRET_ELEMENT = "Secret";
    private static final String TOKEN_REQUEST_URL_ELEMENT = "TokenRequestUrl";
    private static final String ACCESS_TOKEN_ELEMENT = "AccessToken";
    private static final String REFRESH_TOKEN_ELEMENT = "RefreshToken";
    /**
     * Container elements: each one either creates a new current object or list in startElement, or
     * attaches the finished object to its parent in endElement.
     */
    private static final String POINTS_VALUES_ELEMENT = "PointsValues";
    private static final String POINT_VALUE_ELEMENT = "PointValue";
    private static final String PROGRAM_ELEMENT = "Program";
    private static final String FUEL_REWARD_ELEMENT = "FuelReward";
    private static final String POINTS_ELEMENT = "Points";
    private static final String POINTS_TRANSACTION_ELEMENT = "PointsTransaction";
    private static final String TRANSACTION_ELEMENT = "Transaction";
    private static final String REWARDS_ELEMENT = "Rewards";
    private static final String OAUTH2_PROVIDER_CONFIGURATION_ELEMENT = "OAuth2ProviderConfiguration";
    private static final String OAUTH2_TOKEN_ELEMENT = "OAuth2Token";

    /**
     * Last HTTP status seen, passed to every delegate callback; it stays -1 if connectionFailed
     * runs before handleResponse has read a status.
     */
    private int responseCode = -1;
    private UserDelegate delegate;
    private User user;
    /**
     * The lists collect finished items, while reward, pointValue and transaction hold the item
     * being filled; a value element writes into whichever one was created most recently.
     */
    private ArrayList<Reward> rewardsList;
    private ArrayList<PointValue> pointValueList;
    private ArrayList<Transaction> transactionList;
    private Reward reward;
    private PointValue pointValue;
    private Transaction transaction;
    private OAuth2ProviderConfiguration oAuth2ProviderConfiguration;
    private OAuth2Token oAuth2Token;
    /**
     * Context flags are raised on entering a wrapper element and lowered on leaving it. isBalances
     * and isBenefits pick the reward type of a Program, and the others route Points and
     * AuthProviderId.
     */
    private boolean isBalances;
    private boolean isBenefits;
    private boolean isPointsTransaction;
    private boolean isOAuth2ProviderConfiguration;
    private boolean isOAuth2Token;
    /**
     * Kept as text and parsed with Integer.parseInt each time a root-level FSN closes, so it must
     * hold a decimal integer such as "10".
     */
    private String fsnDigitsCount;
    /**
     * Element depth: incremented on every start and decremented at the top of every end, so inside
     * endElement a value of 1 means the closing element was a direct child of the root. For
     * <User><FirstName/></User> the count goes 1, then 2, then back to 1 when FirstName closes.
     */
    private int tagCounter;

    /**
     * Initialize the parser
     * 
     * @param delegate
     *            delegate to get calls
     * @param fsnDigitsCount
     *            config parameters, tells the number of characters of FSN
     */
    public UserParser(UserDelegate delegate, String fsnDigitsCount) {
        this.delegate = delegate;
        this.fsnDigitsCount = fsnDigitsCount;
        tagCounter = 0;
    }

    @Override
    public void handleResponse(HttpResponse response) throws IOException {
        // The status is stored before parsing so that endDocument and connectionFailed report it
        // too.
        responseCode = response.getStatusLine().getStatusCode();
        // Only a 200 body is parsed; a 200 with no entity makes no callback at all.
        if (responseCode == 200) {
            HttpEntity responseEntry = response.getEntity();
            if (responseEntry != null) {
                try {
                    // Runs the parse, which calls startElement, endElement and endDocument on this
                    // instance; an IOException is not caught here and propagates to the caller.
                    super.parse(responseEntry);
                } catch (IllegalStateException e) {
                    // Each parse or setup failure is reported as a client-side failure through
                    // connectionFailed before the trace is printed.
                    connectionFailed();
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    connectionFailed();
                    e.printStackTrace();
                } catch (SAXException e) {
                    connectionFailed();
                    e.printStackTrace();
                } catch (FactoryConfigurationError e) {
                    connectionFailed();
                    e.printStackTrace();
                }
            }
        } else {
            // Code different from 200
            Exception ex = new Exception();

            // The new Exception's first stack frame is this method, so LogData records this line
            // number and the class name with handleResponse as the location.
            LogData data = new LogData(null, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass()
                    .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
            // Passes no data objects, the status code and false as the last flag, which separates
            // a server status from the client-side failure reported by connectionFailed.
            delegate.getUserCallback(null, null, null, null, responseCode, data, false);
        }
    }

    @Override
    public void connectionFailed() {
        // Runtime error on client side
        Exception ex = new Exception();

        // The location is taken from a fresh Exception's first frame, so it names connectionFailed
        // and this line.
        LogData data = new LogData(null, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName())
                .append(" ").append(ex.getStackTrace()[0].getMethodName()));
        // Same callback shape as for a non-200 status, but with true as the last argument;
        // responseCode is whatever was last stored, possibly -1.
        delegate.getUserCallback(null, null, null, null, responseCode, data, true);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Counted before any branch so the depth stays in step for every element, recognised or
        // not.
        tagCounter++;
        // Step in a recognized element, so create the obj associated
        if (localName.equals(USER_ELEMENT)) {
            // A new User replaces any earlier one; the user value elements write into it, so a
            // User element must open before them.
            user = new User();
        } else if (localName.equals(REWARDS_ELEMENT)) {
            // The list must exist before any Program or FuelReward closes, since those ends add to
            // it.
            rewardsList = new ArrayList<Reward>();
        } else if (localName.equals(BALANCES_ELEMENT)) {
            isBalances = true;
        } else if (localName.equals(BENEFITS_ELEMENT)) {
            isBenefits = true;
        } else if (localName.equals(PROGRAM_ELEMENT)) {
            reward = new Reward();
            // Every Program reward gets category 0 and item type 1. Its reward type comes from the
            // enclosing wrapper: 0 inside Balances, 3 inside Benefits, otherwise 1. Balances is
            // checked first, so a Program with both flags raised gets 0.
            reward.setCategoryId(0L);
            reward.setItemType(1);
            if (isBalances) {
                reward.setRewardType(0);
            } else if (isBenefits) {
                reward.setRewardType(3);
            } else {
                reward.setRewardType(1);
            }
        } else if (localName.equals(FUEL_REWARD_ELEMENT)) {
            // FuelReward gets reward type 4 whether or not Balances or Benefits is open.
            reward = new Reward();
            reward.setCategoryId(0L);
            reward.setItemType(1);
            reward.setRewardType(4);
        } else if (localName.equals(POINTS_VALUES_ELEMENT)) {
            // A fresh list is made for each PointsValues element; its end attaches the list to the
            // current reward.
            pointValueList = new ArrayList<PointValue>();
        } else if (localName.equals(POINT_VALUE_ELEMENT)) {
            pointValue = new PointValue();
        } else if (localName.equals(POINTS_TRANSACTION_ELEMENT)) {
            // Raising the flag lets Points text be stored as transaction points while inside this
            // element.
            isPointsTransaction = true;
            transactionList = new ArrayList<Transaction>();
        } else if (localName.equals(TRANSACTION_ELEMENT)) {
            transaction = new Transaction();
        } else if (localName.equals(OAUTH2_PROVIDER_CONFIGURATION_ELEMENT)) {
            isOAuth2ProviderConfiguration = true;
            // Until this element closes, the flag routes AuthProviderId to this configuration
            // object.
            oAuth2ProviderConfiguration = new OAuth2ProviderConfiguration();
        } else if (localName.equals(OAUTH2_TOKEN_ELEMENT)) {
            isOAuth2Token = true;
            // Until this element closes, the flag routes AuthProviderId to this token object.
            oAuth2Token = new OAuth2Token();
        }
        // These are the xml elements with value, so record the data contained
        // in them
        else if (localName.equals(FIRST_NAME_ELEMENT) || localName.equals(LAST_NAME_ELEMENT)
                || localName.equals(HOME_ELEMENT) || localName.equals(MOBILE_ELEMENT) || localName.equals(WORK_ELEMENT)
                || localName.equals(ADDRESS_1_ELEMENT) || localName.equals(ADDRESS_2_ELEMENT)
                || localName.equals(CITY_ELEMENT) || localName.equals(STATE_ELEMENT) || localName.equals(ZIPCODE_ELEMENT)
                || localName.equals(ID_ELEMENT) || localName.equals(FSN_ELEMENT)
                || localName.equals(CUSTOMER_AD_GUID_ELEMENT) || localName.equals(NAME_ELEMENT)
                || localName.equals(DESCRIPTION_ELEMENT) || localName.equals(MESSAGE_ELEMENT)
                || localName.equals(START_DATE_ELEMENT) || localName.equals(END_DATE_ELEMENT)
                || localName.equals(TEXT_STRING_ELEMENT) || localName.equals(PROGRAM_LINK_ELEMENT)
                || localName.equals(PROGRAM_LINK_LABEL_ELEMENT) || localName.equals(IMAGE_ELEMENT)
                || localName.equals(FULL_IMAGE_URI) || localName.equals(LIMIT_ELEMENT)
                || localName.equals(LIMIT_LABEL_ELEMENT) || localName.equals(TOTAL_AMOUNT_ELEMENT)
                || localName.equals(TOTAL_AMOUNT_LABEL_ELEMENT) || localName.equals(EXPIRATION_AMOUNT_ELEMENT)
                || localName.equals(EXPIRATION_AMOUNT_LABEL_ELEMENT) || localName.equals(AMOUNT_ELEMENT)
                || localName.equals(EXPIRES_ELEMENT) || localName.equals(TRANSACTION_DATE_ELEMENT)
                || localName.equals(RETAILER_ELEMENT) || localName.equals(APPLICATION_ID_ELEMENT)
                || localName.equals(AUTH_PROVIDER_ID_ELEMENT) || localName.equals(AUTHORIZATION_URL_ELEMENT)
                || localName.equals(SECRET_ELEMENT) || localName.equals(TOKEN_REQUEST_URL_ELEMENT)
                || localName.equals(ACCESS_TOKEN_ELEMENT) || localName.equals(REFRESH_TOKEN_ELEMENT)
                || localName.equals(POINTS_ELEMENT)) {
            // Clears the inherited text buffer and raises the inherited flag for a value element;
            // the matching branch in endElement reads elementValue and lowers the flag.
            elementValue = "";
            recordValue = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Decremented first, so the tagCounter == 1 checks below test the depth of the closing
        // element itself.
        tagCounter--;
        if (localName.equals(OAUTH2_PROVIDER_CONFIGURATION_ELEMENT)) {
            isOAuth2ProviderConfiguration = false;
        } else if (localName.equals(OAUTH2_TOKEN_ELEMENT)) {
            isOAuth2Token = false;
        } else if (localName.equals(PROGRAM_ELEMENT)) {
            // Adds the reward built since the Program start; the Rewards start must already have
            // created rewardsList.
            rewardsList.add(reward);
        } else if (localName.equals(POINT_VALUE_ELEMENT)) {
            pointValueList.add(pointValue);
        } else if (localName.equals(POINTS_VALUES_ELEMENT)) {
            // Attaches the whole point value list to whichever reward is current when PointsValues
            // closes.
            reward.setPoints(pointValueList);
        } else if (localName.equals(TRANSACTION_ELEMENT)) {
            transactionList.add(transaction);
        } else if (localName.equals(POINTS_TRANSACTION_ELEMENT)) {
            isPointsTransaction = false;
            // The transaction list goes onto the current reward; after this element closes, Points
            // text is no longer stored.
            reward.setTransactionList(transactionList);
        } else if (localName.equals(BALANCES_ELEMENT)) {
            isBalances = false;
        } else if (localName.equals(BENEFITS_ELEMENT)) {
            isBenefits = false;
        } else if (localName.equals(FUEL_REWARD_ELEMENT)) {
            rewardsList.add(reward);
        } else if (localName.equals(FIRST_NAME_ELEMENT)) {
            recordValue = false;
            // Only a root-level FirstName sets the user's name; a nested one is read but dropped.
            if (tagCounter == 1) {
                user.setmFirstName(elementValue);
            }
        } else if (localName.equals(LAST_NAME_ELEMENT)) {
            recordValue = false;
            if (tagCounter == 1) {
                user.setmLastName(elementValue);
            }
        } else if (localName.equals(HOME_ELEMENT)) {
            recordValue = false;
            user.setPhoneHome(elementValue);
        } else if (localName.equals(MOBILE_ELEMENT)) {
            recordValue = false;
            user.setPhoneMobile(elementValue);
        } else if (localName.equals(WORK_ELEMENT)) {
            recordValue = false;
            user.setPhoneWork(elementValue);
        } else if (localName.equals(ADDRESS_1_ELEMENT)) {
            recordValue = false;
            user.setAddress1(elementValue);
        } else if (localName.equals(ADDRESS_2_ELEMENT)) {
            recordValue = false;
            user.setAddress2(elementValue);
        } else if (localName.equals(CITY_ELEMENT)) {
            recordValue = false;
            user.setCity(elementValue);
        } else if (localName.equals(STATE_ELEMENT)) {
            recordValue = false;
            user.setState(elementValue);
        } else if (localName.equals(ZIPCODE_ELEMENT)) {
            recordValue = false;
            // Keeps at most five characters: a nine-character value such as "123456789" is passed
            // to DataUtils.truncate with 5, while "12345" is stored as it is.
            if (elementValue.length() <= 5) {
                user.setmZipCode(elementValue);
            } else {
                user.setmZipCode(DataUtils.truncate(elementValue, 5));
            }
        } else if (localName.equals(ID_ELEMENT)) {
            recordValue = false;
            // An Id element at any depth sets the preferred store id, so a later Id overwrites an
            // earlier one.
            user.setmPreferredStoreId(elementValue);
        } else if (localName.equals(FSN_ELEMENT)) {
            recordValue = false;
            if (tagCounter == 1) {
                // Trims whitespace, then limits the value to the configured digit count parsed
                // from fsnDigitsCount.
                user.setFsn(DataUtils.truncate(elementValue.trim(), Integer.parseInt(fsnDigitsCount)));
            }
        } else if (localName.equals(CUSTOMER_AD_GUID_ELEMENT)) {
            recordValue = false;
            if (tagCounter == 1) {
                user.setExternalGuid(elementValue);
            }
        } else if (localName.equals(NAME_ELEMENT)) {
            recordValue = false;
            // Reward values write into the current reward, so a Program or FuelReward start must
            // come before them.
            reward.setName(elementValue);
        } else if (localName.equals(DESCRIPTION_ELEMENT)) {
            recordValue = false;
            reward.setDescription(elementValue);
        } else if (localName.equals(MESSAGE_ELEMENT)) {
            recordValue = false;
            reward.setMessage(elementValue);
        } else if (localName.equals(START_DATE_ELEMENT)) {
            recordValue = false;
            // Dates are read with the pattern yyyy-MM-dd'T'kk:mm:ss, where kk is the 1 to 24 hour
            // field of the Java date format.
            reward.setStartDate(DataUtils.datefromString(elementValue, "yyyy-MM-dd'T'kk:mm:ss"));
        } else if (localName.equals(END_DATE_ELEMENT)) {
            recordValue = false;
            reward.setEndDate(DataUtils.datefromString(elementValue, "yyyy-MM-dd'T'kk:mm:ss"));
        } else if (localName.equals(TEXT_STRING_ELEMENT)) {
            recordValue = false;
            reward.setTextString(elementValue);
        } else if (localName.equals(PROGRAM_LINK_ELEMENT)) {
            recordValue = false;
            reward.setProgramLink(elementValue);
        } else if (localName.equals(PROGRAM_LINK_LABEL_ELEMENT)) {
            recordValue = false;
            reward.setProgramLinkLabel(elementValue);
        } else if (localName.equals(FULL_IMAGE_URI)) {
            recordValue = false;
            reward.setImageUrl(elementValue);
        } else if (localName.equals(LIMIT_ELEMENT)) {
            recordValue = false;
            reward.setLimit(elementValue);
        } else if (localName.equals(LIMIT_LABEL_ELEMENT)) {
            recordValue = false;
            reward.setLimitLabel(elementValue);
        } else if (localName.equals(TOTAL_AMOUNT_ELEMENT)) {
            recordValue = false;
            reward.setTotalAmount(elementValue);
        } else if (localName.equals(TOTAL_AMOUNT_LABEL_ELEMENT)) {
            recordValue = false;
            reward.setTotalAmountLabel(elementValue);
        } else if (localName.equals(EXPIRATION_AMOUNT_ELEMENT)) {
            recordValue = false;
            reward.setExpirationAmount(elementValue);
        } else if (localName.equals(EXPIRATION_AMOUNT_LABEL_ELEMENT)) {
            recordValue = false;
            reward.setExpirationAmountLabel(elementValue);
        } else if (localName.equals(AMOUNT_ELEMENT)) {
            recordValue = false;
            // The Amount text must parse as a double; for example, "12.5" gives 12.5.
            pointValue.setAmount(Double.parseDouble(elementValue));
        } else if (localName.equals(EXPIRES_ELEMENT)) {
            recordValue = false;
            pointValue.setExpiration(DataUtils.datefromString(elementValue, "yyyy-MM-dd'T'kk:mm:ss"));
        } else if (localName.equals(TRANSACTION_DATE_ELEMENT)) {
            recordValue = false;
            transaction.setDate(DataUtils.datefromString(elementValue, "yyyy-MM-dd'T'kk:mm:ss"));
        } else if (localName.equals(RETAILER_ELEMENT)) {
            recordValue = false;
            transaction.setRetailer(elementValue);
        } else if (localName.equals(POINTS_ELEMENT)) {
            // Points text is stored, into the current transaction, only while inside a
            // PointsTransaction.
            if (isPointsTransaction) {
                recordValue = false;
                transaction.setPoints(elementValue);
            }
        } else if (localName.equals(APPLICATION_ID_ELEMENT)) {
            recordValue = false;
            // Provider configuration values write into that object, so an
            // OAuth2ProviderConfiguration start must come before them.
            oAuth2ProviderConfiguration.setOAuthApplicationId(elementValue);
        } else if (localName.equals(AUTH_PROVIDER_ID_ELEMENT)) {
            recordValue = false;
            // The same element name fills either the provider configuration or the token,
            // depending on which wrapper is open; outside both it is dropped.
            if (isOAuth2ProviderConfiguration) {
                oAuth2ProviderConfiguration.setOAuthProviderId(elementValue);
            } else if (isOAuth2Token) {
                oAuth2Token.setOAuthProviderId(elementValue);
            }
        } else if (localName.equals(AUTHORIZATION_URL_ELEMENT)) {
            recordValue = false;
            oAuth2ProviderConfiguration.setOAuthAuthorizationUrl(elementValue);
        } else if (localName.equals(SECRET_ELEMENT)) {
            recordValue = false;
            oAuth2ProviderConfiguration.setOAuthSecret(elementValue);
        } else if (localName.equals(TOKEN_REQUEST_URL_ELEMENT)) {
            recordValue = false;
            oAuth2ProviderConfiguration.setOAuthTokenRequestUrl(elementValue);
        } else if (localName.equals(ACCESS_TOKEN_ELEMENT)) {
            recordValue = false;
            // Token values write into oAuth2Token, so an OAuth2Token start must come before them.
            oAuth2Token.setOAuthAccessToken(elementValue);
        } else if (localName.equals(REFRESH_TOKEN_ELEMENT)) {
            recordValue = false;
            oAuth2Token.setOAuthRefreshToken(elementValue);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Success callback: passes the user, the OAuth2 objects and the rewards list, each null if
        // it was never created, with no log data and false.
        delegate.getUserCallback(user, oAuth2ProviderConfiguration, oAuth2Token, rewardsList, responseCode, null, false);
    }
}
