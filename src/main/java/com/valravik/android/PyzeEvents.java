/*
 * Turns app activity into analytics event records and queues them for upload through PyzePost.
 * Free-form events go through postCustomEventWithAttributes, which checks the name, stamps
 * reachability and common data, and adds up to 100 caller attributes. The typed inner classes fill
 * a map of fixed keys with "~e" as the event name. saveKeyValue merges that map with the caller's
 * attributes and saves the result under type "e"; the explicit-activation path saves under type
 * "t" instead. After saving, the methods append the event name to the "eventflow" string in the
 * Pyze preferences, which every call shares and which grows with each recorded event.
 */
package com.valravik.android;

import android.text.TextUtils;

import com.valravik.android.constants.Constants;
import com.valravik.android.events.dto.PyzeGeoPoint;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All API integration points with Pyze Analytics are encapsulated here.  Caller should
 * use the predefined inner classes and call the post method to include the corresponding event
 * in the Pyze Analytics datastore.
 */
public class PyzeEvents
{

    /**
     * Convenience form with no attributes. The null map skips the attribute block in
     * postCustomEventWithAttributes, so the payload holds only the name, reachability and common
     * data. Null or empty names still throw there.
     */
    public static void postCustomEvent(String func)
    {
        postCustomEventWithAttributes(func, null);
    }

    /**
     * Posts a custom event and, when a start mark is given, adds its age in whole seconds as
     * "elapsedSeconds". This overload always posts the event, even when timing is skipped because
     * the mark is zero or lies in the future. In those cases the caller's attributes are sent
     * unchanged. The caller's own map is modified when it is non-null.
     */
    public static void postTimedWithEventName(String func, long timerref, HashMap<String, String> attrs )
    {
        // Only exactly zero skips the timing block.
        if (timerref != 0)
        {
            // Both values come from PyzeMetrics.getTimerReference(), so their difference is a
            // count in that clock's units. The seconds conversion below treats it as milliseconds.
            long elapsedTime = PyzeMetrics.getTimerReference() - timerref;

            // A negative difference means the mark is later than now, for example a mark taken
            // from another clock. The elapsed attribute is then left out rather than sent as a
            // negative number.
            if (elapsedTime >= 0)
            {
                // A map is created only when one is needed. The put below then writes into the
                // caller's map when one was passed, and the new key stays in it after this call.
                if (attrs == null) attrs = new HashMap<String, String>();

                // toSeconds truncates, so 2500 ms becomes "2" and 999 ms becomes "0". The
                // empty-string concatenation turns the long into the string value the map
                // requires.
                attrs.put("elapsedSeconds", "" + TimeUnit.MILLISECONDS.toSeconds(elapsedTime));
                // The log shows the raw difference before truncation, so it can differ from the
                // posted value, for example 2500 against "2".
                Log.d("Posted timed event: " + func + " with e.time: " + elapsedTime);
            }

        }
        // This call sits outside the timing block, so a zero mark or a negative difference still
        // posts the event. An attribute map that ends up with more than 100 entries makes this
        // call throw.
        postCustomEventWithAttributes(func, attrs);
    }

    /**
     * Timed post without caller attributes. Unlike the three-argument overload, it posts nothing
     * at all unless the mark is non-zero and the difference is zero or more. A zero mark therefore
     * leaves no event and no flow entry.
     */
    public static void postTimedWithEventName(String func, long timerref)
    {
        // Zero acts as "no timer started". Any other value, negative ones included, is treated as
        // a real mark.
        if (timerref != 0)
        {
            // Same subtraction as the other overload. A mark of 10000 read at 13700 gives 3700,
            // which becomes "3" seconds below.
            long elapsedTime = PyzeMetrics.getTimerReference() - timerref;

            if (elapsedTime >= 0)
            {
                // A fresh map is built for each call, so the one-entry attribute set never touches
                // caller state and stays far below the 100-entry limit.
                HashMap<String, String> attrs = new HashMap<String, String>();
                attrs.put("elapsedSeconds", "" + TimeUnit.MILLISECONDS.toSeconds(elapsedTime));
                // The event name is checked only inside this call, so a null or empty name with a
                // zero mark returns quietly instead of throwing.
                postCustomEventWithAttributes(func, attrs);
                // Logged after the post, so an exception from the post, such as an empty name,
                // means nothing is logged.
                Log.d("Posted timed event: " + func + " with e.time: " + elapsedTime);
            }
        }
    }

    /**
     * Core path for free-form events. It builds one JSON object from the name, reachability,
     * common data and caller attributes, then saves it as type "e" and appends the name to the
     * flow. A JSON failure on a single field is printed and skipped, and the event is still saved
     * without that field. Two conditions throw IllegalArgumentException: an empty or null name,
     * and more than 100 attributes. Both are raised before anything is saved or added to the flow.
     */
    public static void postCustomEventWithAttributes(String func, HashMap<String, String> attrs)
    {
        // length() == 0 is checked only after the null test, so a null name reaches the throw
        // instead of failing with a NullPointerException.
        if (func == null || func.length() == 0)
            throw new IllegalArgumentException("event cannot be null or empty");

        // org.json's put replaces existing keys. Because attributes are written after the reserved
        // fields, a caller attribute named "~e" or "~r" replaces the event name or reachability in
        // the saved object.
        JSONObject event = new JSONObject();

        try
        {
            // "~e" carries the event name in every record this class builds, matching the key that
            // the typed methods place in their required maps.
            event.put("~e", func);
            // Reachability is read on each post, so each event records the network state at the
            // moment it was created, not at upload.
            String reachability = PyzeServiceReachability.getReachability(PyzeManager.getContext());
            event.put("~r", reachability);
            // Common data is added after "~e" and "~r" and before the caller attributes.
            // Same-named keys are settled by that order: anything it writes over "~e" or "~r" wins
            // over them, and caller attributes win over it.
            PyzeManager.sendCommonData(PyzeManager.getContext(), event);
        }
        catch (JSONException e)
        {
            // Failures are only printed. The method goes on, so an event may be saved without
            // reachability or common data.
            e.printStackTrace();
        }

        // A null map and an empty map are handled alike: no attribute fields, no size check.
        if (attrs != null && !attrs.isEmpty())
        {
            final int size = attrs.size();
            // The limit allows exactly 100 entries. A map of 101 throws, and the event built above
            // is discarded without being saved or added to the flow.
            if (size > 100)
            {
                Log.d(String.format("attributes size is %d, exceeding the maximum size of %d.  Did the caller make an error?", size, 100));
                // The log line above and this exception use the same formatted text, so the
                // message seen in logs matches the one the caller catches.
                throw new IllegalArgumentException(String.format("attributes size is %d, exceeding the maximum size of %d.  Did the caller make an error?", size, 100));
            }

            // Iteration follows HashMap order. With no duplicate keys in a HashMap, order matters
            // only when a null key and an empty-string key are both present, since both map to "".
            Iterator<Entry<String, String>> iter = attrs.entrySet().iterator();
            while (iter.hasNext())
            {
                Entry<String, String> entry = iter.next();
                final String key = entry.getKey();
                final String val = entry.getValue();
                try
                {
                    // Null keys and values become empty strings. A map with null mapped to "x" and
                    // "" mapped to "y" yields a single "" field, and whichever entry is iterated
                    // last decides its value.
                    event.put(key == null ? "" : key, val == null ? "" : val);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Type "e" marks an ordinary event. The remaining arguments null and false are passed the
        // same way by every save in this class.
        PyzePost.save(PyzeManager.getContext(), "e", event, null, false);
        // The flow is updated only after the save call returns, so an exception thrown from save
        // leaves the flow without this name.
        saveEventFlow(func);
    }

    /**
     * Shared builder for the typed event methods. It merges the fixed map and the caller map into
     * one JSON object and saves it as type "e". It does not apply the 100-entry limit that
     * free-form events have. It does not update the flow; callers do that with saveEventFlow after
     * it returns.
     */
    private static void saveKeyValue(Map<String, String> required, HashMap<String, String> custom)
    {
        JSONObject traits = new JSONObject();
        // An empty or null required map still produces a saved event, only logged when logs are
        // enabled. In that case the record has no "~e" unless the custom map supplies one.
        if (required != null && !required.isEmpty())
        {
            Iterator<Entry<String, String>> iter = required.entrySet().iterator();
            while (iter.hasNext())
            {
                Entry<String, String> entry = iter.next();
                final String key = entry.getKey();
                final String val = entry.getValue();
                try
                {
                    // TextUtils.isEmpty is true for null and for "", so both become "". Null
                    // arguments that callers placed in their maps, such as a null search string,
                    // arrive as empty fields instead of breaking the put.
                    traits.put(TextUtils.isEmpty(key) ? "" : key, TextUtils.isEmpty(val) ? "" : val);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // Only a debug message. Execution continues to the custom map and the save.
            if (Constants.LOGS_ENABLED) Log.d("attributes is empty.  Did the caller make an error?");
        }

        // Custom entries are written after the required ones, so a caller attribute named "~e" or
        // "rating" replaces the value set by the typed method. The flow entry still uses the name
        // the typed method passed to saveEventFlow.
        if (custom != null && !custom.isEmpty())
        {
            Iterator<Entry<String, String>> iter = custom.entrySet().iterator();
            while (iter.hasNext())
            {
                Entry<String, String> entry = iter.next();
                final String key = entry.getKey();
                final String val = entry.getValue();
                try
                {
                    // Same normalisation as the required loop. A custom map holding both a null
                    // key and an empty key collapses to one "" field.
                    traits.put(TextUtils.isEmpty(key) ? "" : key, TextUtils.isEmpty(val) ? "" : val);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        try
        {
            // Unlike the free-form path, reachability is written after the attributes. A caller
            // attribute named "~r" is therefore always replaced by the live reachability value.
            String reachability = PyzeServiceReachability.getReachability(PyzeManager.getContext());
            traits.put("~r", reachability);
            // Common data comes last here, so its keys override same-named required or custom
            // entries. In the free-form path the order is reversed.
            PyzeManager.sendCommonData(PyzeManager.getContext(), traits);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Saved as type "e", the same channel as free-form events. The two paths differ only in
        // field order and in the size limit.
        PyzePost.save(PyzeManager.getContext(), "e", traits, null, false);
    }

    /**
     * Variant of saveKeyValue used only by the explicit-activation methods. The merge of required
     * and custom maps is identical, but no reachability is added and the record is saved as type
     * "t", not "e". A reachability value arrives only if a caller attribute carries one under
     * "~r".
     */
    private static void sendExplicitActivationsViaTraits(Map<String, String> required, HashMap<String, String> custom)
    {
        JSONObject traits = new JSONObject();
        // A null or empty required map is only logged, as in saveKeyValue. The activation callers
        // always pass a map containing "~e".
        if (required != null && !required.isEmpty())
        {
            Iterator<Entry<String, String>> iter = required.entrySet().iterator();
            while (iter.hasNext())
            {
                Entry<String, String> entry = iter.next();
                final String key = entry.getKey();
                final String val = entry.getValue();
                try
                {

                    // Null and empty keys or values become "", so a null attribute value is still
                    // sent as an empty field instead of being dropped.
                    traits.put(TextUtils.isEmpty(key) ? "" : key, TextUtils.isEmpty(val) ? "" : val);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // Debug output only; the traits are still completed and saved afterwards.
            if (Constants.LOGS_ENABLED) Log.d("attributes is empty.  Did the caller make an error?");
        }

        // Custom attributes overwrite required ones with the same key, including "~e", so the
        // saved activation name can be replaced by the caller.
        if (custom != null && !custom.isEmpty())
        {
            Iterator<Entry<String, String>> iter = custom.entrySet().iterator();
            while (iter.hasNext())
            {
                Entry<String, String> entry = iter.next();
                final String key = entry.getKey();
                final String val = entry.getValue();
                try
                {
                    // Same conversion as above. Key collisions are settled by iteration order.
                    traits.put(TextUtils.isEmpty(key) ? "" : key, TextUtils.isEmpty(val) ? "" : val);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        try
        {
            // Common data is the last write, so its keys take precedence over both maps.
            PyzeManager.sendCommonData(PyzeManager.getContext(), traits);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // This message is written whether or not the common-data step above threw, so it confirms
        // that the method reached this point, not that every field was added.
        Log.d("sendExplicitActivationsViaTraits: success");
        // Type "t" is the only difference in the save call from the event paths. Code that reads
        // saved records can tell activations from events by it.
        PyzePost.save(PyzeManager.getContext(), "t", traits, null, false);
    }

    /**
     * save reference to this event
     */
    private static void saveEventFlow(String func)
    {
        // Without a context no preferences can be read, so the flow update is skipped silently.
        // The event itself has already been saved by then.
        if (null != PyzeManager.getContext())
        {
            // "eventflow" holds every recorded event name in one string. Missing means "", which
            // the check below treats like an empty value.
            String flow = PyzeManager.getPyzePreferences(PyzeManager.getContext()).getString("eventflow", "");
            // Each entry is wrapped as "$$" + name + "~~0". For the name "CartView" that gives
            // "$$CartView~~0". The trailing part is the same constant for every entry.
            String _event = "$$" + func + "~~0";
            // An empty or missing flow starts fresh with this single entry. Otherwise the new
            // entry goes on the end.
            if (!TextUtils.isEmpty(flow))
            {
                // With a stored flow "$$ItemView~~0", recording "CartView" gives
                // "$$ItemView~~0$$CartView~~0". Nothing here ever removes entries, so the string
                // grows by one entry per recorded event.
                _event = flow + _event;
            }
            // commit() writes synchronously
            PyzeManager.getPyzePreferences(PyzeManager.getContext()).edit().putString("eventflow", _event).commit();
        }
    }

    /**
     * Revenue events. Both postRevenue forms post the event name "~ecor" with the amount under
     * "revenue"; the longer form also sends "paymentInstrument".
     */
    public static class PyzeCommerceRevenue
    {
        /**
         * call when a successful commercial transaction completes and the revenue is ready
         * to post to Pyze Analytics.
         *
         * @param cost - revenue of the transaction
         */
        public static void postRevenue(int cost, HashMap<String, String> attributes)
        {
            // WeakHashMap accepts null values, so null arguments can be stored here and become ""
            // in saveKeyValue. The order in which it iterates its keys is unspecified, which does
            // not matter for the resulting JSON object.
            Map<String, String> keyVal = new WeakHashMap<String, String>();
            // "~e" is the event-name key used by every record this class builds.
            keyVal.put("~e", "~ecor");
            // The integer is sent as its decimal text, so 1999 becomes "1999". No currency or unit
            // is attached here.
            keyVal.put("revenue", "" + cost);
            // saveKeyValue builds and saves the record. A caller attribute named "revenue" would
            // replace the computed amount.
            saveKeyValue(keyVal, attributes);
            // The flow is updated after the save, using the same name as "~e".
            saveEventFlow("~ecor");
        }

        /**
         * call when a successful commercial transaction completes, together with the payment instrument used
         *
         * @param cost              - revenue of the transaction
         * @param paymentInstrument - payment instrument used
         */
        public static void postRevenue(int cost, String paymentInstrument,
                                       HashMap<String, String> attributes)
        {
            // Same record as the short form plus "paymentInstrument". The three wrappers below
            // pass fixed labels here.
            Map<String, String> keyVal = new WeakHashMap<String, String>();
            keyVal.put("~e", "~ecor");
            keyVal.put("revenue", "" + cost);
            // A null instrument is stored and later sent as an empty string.
            keyVal.put("paymentInstrument", paymentInstrument);
            // The caller attributes follow the fixed keys, so a caller "paymentInstrument" entry
            // overrides the parameter.
            saveKeyValue(keyVal, attributes);
            // Both postRevenue forms record the same flow name, so the flow cannot tell them
            // apart.
            saveEventFlow("~ecor");
        }


        /**
         * Fixes the instrument to a constant label and delegates, so the record matches the
         * three-argument postRevenue call with that label.
         */
        public static void postRevenueUsingApplePay(int cost, HashMap<String, String> attributes)
        {
            postRevenue(cost, "ApplePay", attributes);
        }

        /**
         * Same delegation with a different fixed label. Amount and attributes pass through
         * unchanged.
         */
        public static void postRevenueUsingSamsungPay(int cost, HashMap<String, String> attributes)
        {
            postRevenue(cost, "SamsungPay", attributes);
        }

        /**
         * Third fixed-label wrapper. Its event name and flow entry are the "~ecor" ones used by
         * postRevenue.
         */
        public static void postRevenueUsingGooglePay(int cost, HashMap<String, String> attributes)
        {
            postRevenue(cost, "GooglePay", attributes);
        }


    }

    /**
     * Each method here posts only a fixed event name plus caller attributes. No parameters are
     * added as fields.
     */
    public static class PyzeBitcoin
    {
        /**
         * With null or empty attributes the record carries only "~e", reachability and common
         * data.
         */
        public static void postSentBitCoins(HashMap<String, String> attrs)
        {
            // Only "~e" goes into the required map. Any detail of the event must come from the
            // caller's attributes.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BitcoinSent");
            // The caller map is read, not modified, by saveKeyValue.
            saveKeyValue(required, attrs);
            // The flow entry uses the same name as the "~e" value.
            saveEventFlow("BitcoinSent");
        }

        /**
         * Same shape as postSentBitCoins, with its own event name.
         */
        public static void postRequestedBitCoins(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BitcoinRequested");
            saveKeyValue(required, attrs);
            saveEventFlow("BitcoinRequested");
        }

        /**
         * Same shape; only the event name differs.
         */
        public static void postReceivedBitCoins(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BitcoinReceived");
            saveKeyValue(required, attrs);
            saveEventFlow("BitcoinReceived");
        }

        /**
         * Same shape. Transaction details, if any, travel in the attributes.
         */
        public static void postViewedTransactions(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BitcoinViewTransaction");
            saveKeyValue(required, attrs);
            saveEventFlow("BitcoinViewTransaction");
        }

        /**
         * Same shape. Only the event name and caller attributes are stored; the method receives no
         * key material.
         */
        public static void postImportedPrivateKey(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BitcoinImportPrivateKey");
            saveKeyValue(required, attrs);
            saveEventFlow("BitcoinImportPrivateKey");
        }

        /**
         * Same shape as the other methods in this class, with its own event name.
         */
        public static void postScannedPrivateKey(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BitcoinScannedPrivateKey");
            saveKeyValue(required, attrs);
            saveEventFlow("BitcoinScannedPrivateKey");
        }
    }


    /**
     * Media events. Content identifiers go under "contentCategory", "contentId" and "contentName",
     * the same keys PyzeContent uses, while the event names are distinct.
     */
    public static class PyzeMedia
    {
        /**
         * call this method when the caller plays media.
         *
         * @param contentName     - name of this content that was played by the customer
         * @param type            - type of content
         * @param categoryName    - category name
         * @param percent         - percentage played
         * @param contentId       - unique content id
         * @param customAttribute - any attributes not natively supported
         */
        public static void postPlayedMedia(String contentName, String type, String categoryName, String percent,
                                           String contentId,
                                           HashMap<String, String> customAttribute)
        {
            // Nullable arguments are allowed: WeakHashMap stores null values, and saveKeyValue
            // turns them into "".
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "MediaPlayed");
            // The parameter is named categoryName but is sent under "contentCategory".
            required.put("contentCategory", categoryName);
            required.put("contentId", contentId);
            required.put("contentName", contentName);
            required.put("type", type);
            // Percent is passed through as text with no parsing or range check, so "150" or "abc"
            // is sent as given.
            required.put("percent", percent);
            // Caller attributes with any of these six keys replace the values set above.
            saveKeyValue(required, customAttribute);
            // The flow records the event name, not the content, so repeated plays add identical
            // entries.
            saveEventFlow("MediaPlayed");
        }

        /**
         * call this method when the caller searches for media.
         *
         * @param searchString    - the media search string
         * @param customAttribute - any attributes not natively supported
         */
        public static void postSearched(String searchString, HashMap<String, String> customAttribute)
        {
            // A search event carrying only the query text and the caller attributes.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "MediaSearched");
            // A null search string becomes "" in the saved record rather than being omitted.
            required.put("searchString", searchString);
            saveKeyValue(required, customAttribute);
            saveEventFlow("MediaSearched");
        }

        /**
         * call this method when the caller rates this media.
         *
         * @param contentName     - content name
         * @param categoryName    - category name
         * @param contentId       - unique content id
         * @param rating          - rating
         * @param customAttribute - any attributes not natively supported
         */
        public static void postRateOn5PointScale(String contentName, String categoryName, String contentId, int rating,
                                                 HashMap<String, String> customAttribute)
        {
            // Rating event; the integer is stored as its decimal text.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "MediaRated");
            required.put("contentCategory", categoryName);
            required.put("contentId", contentId);
            required.put("contentName", contentName);
            // No range check is applied: a rating of 7 is sent as "7" and -1 as "-1".
            required.put("rating", String.valueOf(rating));
            saveKeyValue(required, customAttribute);
            // Flow entry added after the record is saved.
            saveEventFlow("MediaRated");
        }

        /**
         * call this method when the caller uses the 'thumbs up' semantics of rating.
         *
         * @param contentName     - content name
         * @param categoryName    - category name
         * @param contentId       - unique content id
         * @param customAttribute - any attributes not natively supported
         */
        public static void postRatedThumbsUp(String contentName, String categoryName, String contentId,
                                             HashMap<String, String> customAttribute)
        {
            // Thumbs-up carries the same three content keys as the other media events but no
            // rating field; the event name alone encodes the vote.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "MediaThumbsUp");
            required.put("contentCategory", categoryName);
            required.put("contentId", contentId);
            required.put("contentName", contentName);
            saveKeyValue(required, customAttribute);
            saveEventFlow("MediaThumbsUp");
        }

        /**
         * call this method when the caller uses the 'thumbs down' semantics of rating.
         *
         * @param contentName     - content name
         * @param categoryName    - category name
         * @param contentId       - unique content id
         * @param customAttribute - any attributes not natively supported
         */
        public static void postRatedThumbsDown(String contentName, String categoryName, String contentId,
                                               HashMap<String, String> customAttribute)
        {
            // Mirror of postRatedThumbsUp with its own event name. Otherwise the fields are the
            // same.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "MediaThumbsDown");
            required.put("contentCategory", categoryName);
            required.put("contentId", contentId);
            required.put("contentName", contentName);
            saveKeyValue(required, customAttribute);
            saveEventFlow("MediaThumbsDown");
        }

    } // END PyzeMedia

    /**
     * Class that encapsulates an explicit activation event.
     */
    public static class PyzeExplicitActivation
    {
        /**
         * @param internalAttrs - any attributes not natively supported
         */
        public static void post(HashMap<String, String> internalAttrs)
        {
            // The activation name is the only required field. The caller's attributes can add to
            // it or, under "~e", replace it.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "~a:Activation");

            // Goes through the traits path, so the record is saved as type "t" without
            // reachability.
            sendExplicitActivationsViaTraits(required, internalAttrs);
            // Flow entries use the same "~a:Activation" string as the saved record.
            saveEventFlow("~a:Activation");
        }

        /**
         * No-attribute form. It produces the same record as post(null).
         */
        public static void post()
        {
            // A new map is built for each call and discarded after it.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "~a:Activation");

            // Passing null skips the custom loop, so only "~e" and common data are saved.
            sendExplicitActivationsViaTraits(required, null);
            saveEventFlow("~a:Activation");
        }
    }

    /**
     * Product-item events. Most methods send only a fixed event name; postItemRateOn5Scale also
     * sends the rating and SKU.
     */
    public static class PyzeCommerceItem
    {
        /**
         * call this method when a caller views an item i.e., caller views a product
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postViewedItem(HashMap<String, String> attrs)
        {
            // Item details, if any, travel only in the caller attributes.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ItemView");
            saveKeyValue(required, attrs);
            saveEventFlow("ItemView");
        }

        /**
         * call this method when a caller scans an item i.e., caller scans a product barcode
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postScannedItem(HashMap<String, String> attrs)
        {
            // Same shape as postViewedItem with its own event name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ItemScanned");
            saveKeyValue(required, attrs);
            saveEventFlow("ItemScanned");
        }

        /**
         * call this method when a caller views the reviews of an item
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postViewedReviews(HashMap<String, String> attrs)
        {
            // Same shape; the event name alone identifies the action.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ItemViewedReviews");
            saveKeyValue(required, attrs);
            saveEventFlow("ItemViewedReviews");
        }

        /**
         * call this method when a caller views the details of an item
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postViewedDetails(HashMap<String, String> attrs)
        {
            // Same shape as the other item events.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ItemViewedDetails");
            saveKeyValue(required, attrs);
            saveEventFlow("ItemViewedDetails");
        }

        /**
         * call this method when a caller views the price of an item
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postViewedPrice(HashMap<String, String> attrs)
        {
            // Same shape; no price value is passed by this method itself.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ItemViewedPrice");
            saveKeyValue(required, attrs);
            saveEventFlow("ItemViewedPrice");
        }

        /**
         * call this method when a caller shares an item
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postItemShareItem(HashMap<String, String> attrs)
        {
            // Same shape; the event name is "ItemShare".
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ItemShare");
            saveKeyValue(required, attrs);
            saveEventFlow("ItemShare");
        }

        /**
         * call this method when a caller rates an item i.e., caller rates a product
         *
         * @param itemSKU - SKU of the rated item
         * @param rating  - 1, 2, 3, 4, 5
         * @param attrs - any attributes not natively supported
         */
        public static void postItemRateOn5Scale(String itemSKU, String rating, HashMap<String, String> attrs)
        {
            // Rating and SKU are both strings and are sent exactly as given.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ItemRate");
            // No parsing is done, so "5", "five" or null (sent as "") all pass through.
            required.put("rating", rating);
            required.put("itemSKU", itemSKU);
            saveKeyValue(required, attrs);
            saveEventFlow("ItemRate");
        }
    }

    /**
     * Checkout lifecycle events: started, completed, abandoned and failed. Each sends only its
     * event name plus caller attributes.
     */
    public static class PyzeCommerceCheckout
    {
        /**
         * call this method when a caller initiates checkout for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postCheckoutStarted(HashMap<String, String> attrs)
        {
            // The only fixed field is the event name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CheckoutStarted");
            saveKeyValue(required, attrs);
            saveEventFlow("CheckoutStarted");
        }

        /**
         * call this method when a caller completes checkout for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postCheckoutCompleted(HashMap<String, String> attrs)
        {
            // Same shape with the completed name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CheckoutCompleted");
            saveKeyValue(required, attrs);
            saveEventFlow("CheckoutCompleted");
        }
        /**
         * call this method when a caller abandons checkout for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postCheckoutAbandoned(HashMap<String, String> attrs)
        {
            // Same shape with the abandoned name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CheckoutAbandoned");
            saveKeyValue(required, attrs);
            saveEventFlow("CheckoutAbandoned");
        }

        /**
         * call this method when a caller fails checkout for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postCheckoutFailed(HashMap<String, String> attrs)
        {
            // Same shape with the failed name. No error detail is added unless the caller supplies
            // it.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CheckoutFailed");
            saveKeyValue(required, attrs);
            saveEventFlow("CheckoutFailed");
        }
    }


    /**
     * Billing lifecycle events with the same four stages as checkout.
     */
    public static class PyzeCommerceBilling
    {
        /**
         * call this method when a caller initiates billing for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postBillingStarted(HashMap<String, String> attrs)
        {
            // Only the event name is fixed; everything else comes from the caller.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BillingStarted");
            saveKeyValue(required, attrs);
            saveEventFlow("BillingStarted");
        }

        /**
         * call this method when a caller completes billing for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postBillingCompleted(HashMap<String, String> attrs)
        {
            // Same shape with the completed name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BillingCompleted");
            saveKeyValue(required, attrs);
            saveEventFlow("BillingCompleted");
        }
        /**
         * call this method when a caller abandons billing for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postBillingAbandoned(HashMap<String, String> attrs)
        {
            // Same shape with the abandoned name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BillingAbandoned");
            saveKeyValue(required, attrs);
            saveEventFlow("BillingAbandoned");
        }

        /**
         * call this method when a caller fails billing for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postBillingFailed(HashMap<String, String> attrs)
        {
            // Same shape with the failed name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BillingFailed");
            saveKeyValue(required, attrs);
            saveEventFlow("BillingFailed");
        }
    }


    /**
     * Shipping lifecycle events with the same four stages as checkout and billing.
     */
    public static class PyzeCommerceShipping
    {
        /**
         * call this method when a caller initiates shipping for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postShippingStarted(HashMap<String, String> attrs)
        {
            // Only the event name is fixed.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ShippingStarted");
            saveKeyValue(required, attrs);
            saveEventFlow("ShippingStarted");
        }

        /**
         * call this method when a caller completes shipping for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postShippingCompleted(HashMap<String, String> attrs)
        {
            // Same shape with the completed name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ShippingCompleted");
            saveKeyValue(required, attrs);
            saveEventFlow("ShippingCompleted");
        }
        /**
         * call this method when a caller abandons shipping for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postShippingAbandoned(HashMap<String, String> attrs)
        {
            // Same shape with the abandoned name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ShippingAbandoned");
            saveKeyValue(required, attrs);
            saveEventFlow("ShippingAbandoned");
        }

        /**
         * call this method when a caller fails shipping for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postShippingFailed(HashMap<String, String> attrs)
        {
            // Same shape with the failed name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ShippingFailed");
            saveKeyValue(required, attrs);
            saveEventFlow("ShippingFailed");
        }
    }


    /**
     * Payment lifecycle events, matching the checkout, billing and shipping groups.
     */
    public static class PyzeCommercePayment
    {
        /**
         * call this method when a caller initiates payment for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postPaymentStarted(HashMap<String, String> attrs)
        {
            // Only the event name is fixed.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "PaymentStarted");
            saveKeyValue(required, attrs);
            saveEventFlow("PaymentStarted");
        }

        /**
         * call this method when a caller completes payment for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postPaymentCompleteed(HashMap<String, String> attrs)
        {
            // Sent as "PaymentCompleted"; the method name differs from the event name, so search
            // by the event string when matching records.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "PaymentCompleted");
            saveKeyValue(required, attrs);
            saveEventFlow("PaymentCompleted");
        }

        /**
         * Same shape with the abandoned name.
         */
        public static void postPaymentAbandoned(HashMap<String, String> attrs)
        {
            // The required map holds only "~e".
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "PaymentAbandoned");
            saveKeyValue(required, attrs);
            saveEventFlow("PaymentAbandoned");
        }

        /**
         * call this method when a caller fails payment for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postPaymentFailed(HashMap<String, String> attrs)
        {
            // Same shape with the failed name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "PaymentFailed");
            saveKeyValue(required, attrs);
            saveEventFlow("PaymentFailed");
        }
    }


    /**
     * Account events for registration, login, social login, logout and password reset. Only the
     * social-login and login-completed methods add fields beyond the event name.
     */
    public static class PyzeAccount
    {
        /**
         * call this method when a caller offers registration
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postRegistrationOffered(HashMap<String, String> attrs)
        {
            // Only the event name is fixed.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountRegistrationOffered");
            saveKeyValue(required, attrs);
            saveEventFlow("AccountRegistrationOffered");
        }

        /**
         * call this method when a caller starts registration for processing
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postRegistrationStarted(HashMap<String, String> attrs)
        {
            // Same shape with the registration-started name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountRegistrationStarted");
            saveKeyValue(required, attrs);
            saveEventFlow("AccountRegistrationStarted");
        }

        /**
         * call this method when a caller completes registration
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postRegistrationCompleted(HashMap<String, String> attrs)
        {
            // Same shape with the registration-completed name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountRegistrationCompleted");
            saveKeyValue(required, attrs);
            saveEventFlow("AccountRegistrationCompleted");
        }


        /**
         * call this method when a caller offers login
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postLoginOffered(HashMap<String, String> attrs)
        {
            // Same shape with the login-offered name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountLoginOffered");
            saveKeyValue(required, attrs);
            saveEventFlow("AccountLoginOffered");

        }

        /**
         * call this method when a caller starts login
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postLoginStarted(HashMap<String, String> attrs)
        {
            // Same shape with the login-started name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountLoginStarted");
            saveKeyValue(required, attrs);
            saveEventFlow("AccountLoginStarted");
        }


        /**
         * call this method when a caller offers social login
         *
         * @param type  - social login type
         * @param attrs - any attributes not natively supported
         */
        public static void postSocialLoginOffered(String type, HashMap<String, String> attrs)
        {
            // The provider is sent under "type". Null is allowed and becomes "".
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountSocialLoginOffered");
            required.put("type", type);
            saveKeyValue(required, attrs);
            saveEventFlow("AccountSocialLoginOffered");
        }

        /**
         * Same as postSocialLoginOffered with the started name.
         */
        public static void postSocialLoginStarted(String type, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountSocialLoginStarted");
            required.put("type", type);
            saveKeyValue(required, attrs);
            saveEventFlow("AccountSocialLoginStarted");
        }

        /**
         * Same as postSocialLoginOffered with the completed name. No success flag is sent.
         */
        public static void postSocialLoginCompleted(String type, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountSocialLoginCompleted");
            required.put("type", type);
            saveKeyValue(required, attrs);
            saveEventFlow("AccountSocialLoginCompleted");
        }

        /**
         * call this method when login completes
         *
         * @param success    - whether the login succeeded
         * @param errCodeStr - error code of the login, if any
         * @param attrs      - any attributes not natively supported
         */
        public static void postLoginCompleted(boolean success, String errCodeStr,
                                              HashMap<String, String> attrs)
        {
            // Outcome of a login, sent as a text flag plus an error code.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountLoginCompleted");
            // Boolean.toString gives exactly "true" or "false".
            required.put("success", Boolean.toString(success));
            // A null error code, as on a successful login, is sent as "".
            required.put("errCodeStr", errCodeStr);
            saveKeyValue(required, attrs);
            saveEventFlow("AccountLoginCompleted");
        }

        /**
         * call this method when a caller logs out
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postLogoutCompleted(HashMap<String, String> attrs)
        {
            // Only the event name is fixed.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountLogoutCompleted");
            saveKeyValue(required, attrs);
            saveEventFlow("AccountLogoutCompleted");
        }


        /**
         * call this method when a caller initiates forgot password flows
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postPasswordResetRequested(HashMap<String, String> attrs)
        {
            // Only the event name is fixed.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountPasswordResetRequested");
            saveKeyValue(required, attrs);
            saveEventFlow("AccountPasswordResetRequested");
        }

        /**
         * call this method when a password reset completes
         *
         * @param attrs - any attributes not natively supported
         */
        public static void postPasswordResetCompleted(HashMap<String, String> attrs)
        {
            // Same shape with the reset-completed name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AccountPasswordResetCompleted");
            saveKeyValue(required, attrs);
            saveEventFlow("AccountPasswordResetCompleted");
        }

    }


    /**
     * Ad lifecycle events: requested, response and clicked. They share the "ename" and "reqId"
     * keys for the network and the screen.
     */
    public static class PyzeAd
    {
        /**
         * call when an ad is requested
         *
         * @param adNetwork - network name
         * @param appScreen - app screen that requested this ad
         * @param size      - size of the ad e.g., 320x50 - width x height
         * @param type      - type of ad
         * @param attrs     - any attributes not natively supported
         */
        public static void postAdRequested(String adNetwork, String appScreen, String size, String type,
                                           HashMap<String, String> attrs)
        {
            // The parameter names differ from the keys they are sent under, listed below.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AdRequested");
            // The network name is sent under "ename".
            required.put("ename", adNetwork);
            // The app screen is sent under "reqId", not under a screen key.
            required.put("reqId", appScreen);
            required.put("adSize", size);
            // The type goes under "adtype", while the size uses "adSize"; readers must match both
            // spellings.
            required.put("adtype", type);
            saveKeyValue(required, attrs);
            saveEventFlow("AdRequested");
        }

        /**
         * call when an ad returns a response
         *
         * @param adNetwork                         - network name
         * @param appScreen                         - app screen that requested this ad
         * @param resultCode                        - result code of the response
         * @param success                           - true if the service call resulted in success, false otherwise.
         * @param convenienceAdPerformanceEventAttr - any attributes not natively supported
         */
        public static void postAdReceived(String adNetwork, String appScreen, String resultCode,
                                          boolean success,
                                          HashMap<String, String> convenienceAdPerformanceEventAttr)
        {
            // The response record is posted as "AdResponse", not "AdReceived".
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AdResponse");
            required.put("ename", adNetwork);
            required.put("reqId", appScreen);
            // The result code is sent under "result", as given.
            required.put("result", resultCode);
            // String.valueOf(boolean) gives "true" or "false".
            required.put("success", String.valueOf(success));
            saveKeyValue(required, convenienceAdPerformanceEventAttr);
            saveEventFlow("AdResponse");
        }

        /**
         * call when an ad is clicked
         *
         * @param adNetwork                         - network name
         * @param appScreen                         - app screen that requested this ad
         * @param adCode                            - ad code
         * @param success                           - true if the service call resulted in success, false otherwise.
         * @param errorCode                         - returned by the ad network service
         * @param convenienceAdPerformanceEventAttr - any attributes not natively supported
         */
        public static void postAdClicked(String adNetwork, String appScreen, String adCode,
                                         boolean success, String errorCode,
                                         HashMap<String, String> convenienceAdPerformanceEventAttr)
        {
            // The click record combines the ad code, the error code and the success flag.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AdClicked");
            required.put("ename", adNetwork);
            required.put("reqId", appScreen);
            // The ad code is sent under the lowercase key "adcode".
            required.put("adcode", adCode);
            // A null error code, as on a successful click, is sent as "".
            required.put("errcode", errorCode);
            required.put("success", String.valueOf(success));
            saveKeyValue(required, convenienceAdPerformanceEventAttr);
            saveEventFlow("AdClicked");
        }
    }


    /**
     * Content events. They use the same content keys as PyzeMedia but the event names start with
     * "Content".
     */
    public static class PyzeContent
    {

        /**
         * call this method when a caller views content
         *
         * @param contentName     - name of content
         * @param categoryName    - category of this content
         * @param contentId       - unique ID for this content, typically alphanumeric
         * @param customAttribute - any attributes not natively supported
         */
        public static void postViewed(String contentName, String categoryName, String contentId,
                                      HashMap<String, String> customAttribute)
        {
            // The category name goes under "contentCategory", matching the media events.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ContentView");
            required.put("contentCategory", categoryName);
            required.put("contentId", contentId);
            required.put("contentName", contentName);
            saveKeyValue(required, customAttribute);
            saveEventFlow("ContentView");
        }

        /**
         * call this method when a caller searches for content
         *
         * @param searchString    - search string
         * @param customAttribute - any attributes not natively supported
         */
        public static void postSearched(String searchString, HashMap<String, String> customAttribute)
        {
            // The query is the only fixed field besides the event name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ContentSearch");
            required.put("searchString", searchString);
            saveKeyValue(required, customAttribute);
            saveEventFlow("ContentSearch");
        }

        /**
         * call this method when a caller rates content.
         *
         * @param contentName     - name of content
         * @param categoryName    - category of this content
         * @param contentId       - unique ID for this content, typically alphanumeric
         * @param rating          - rating value
         * @param customAttribute - any attributes not natively supported
         */
        public static void postRatedOn5PointScale(String contentName, String categoryName, String contentId, int rating,
                                                  HashMap<String, String> customAttribute)
        {
            // The integer rating is converted to text and not range-checked.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ContentRated");
            required.put("contentCategory", categoryName);
            required.put("contentId", contentId);
            required.put("contentName", contentName);
            // A rating of 4 is sent as "4". The key name is "rating" in both the content and media
            // forms.
            required.put("rating", String.valueOf(rating));
            saveKeyValue(required, customAttribute);
            saveEventFlow("ContentRated");
        }

        /**
         * call this method when a caller uses the 'thumbs up' semantics of rating.
         *
         * @param contentName     - name of content
         * @param categoryName    - category of this content
         * @param contentId       - unique ID for this content, typically alphanumeric
         * @param customAttribute - any attributes not natively supported
         */
        public static void postRatedThumbsUp(String contentName, String categoryName, String contentId,
                                             HashMap<String, String> customAttribute)
        {
            // The event name alone records the vote; no rating field is sent.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ContentThumbsUp");
            required.put("contentCategory", categoryName);
            required.put("contentId", contentId);
            required.put("contentName", contentName);
            saveKeyValue(required, customAttribute);
            saveEventFlow("ContentThumbsUp");
        }

        /**
         * call this method when the caller uses the 'thumbs down' semantics of rating.
         *
         * @param contentName     - name of content
         * @param categoryName    - category of this content
         * @param contentId       - unique ID for this content, typically alphanumeric
         * @param customAttribute - any attributes not natively supported
         */
        public static void postRatedThumbsDown(String contentName, String categoryName, String contentId,
                                               HashMap<String, String> customAttribute)
        {
            // Mirror of postRatedThumbsUp with its own event name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ContentThumbsDown");
            required.put("contentCategory", categoryName);
            required.put("contentId", contentId);
            required.put("contentName", contentName);
            saveKeyValue(required, customAttribute);
            saveEventFlow("ContentThumbsDown");
        }

    }


    /**
     * Messaging events. Each sends a caller-supplied id under "uniqueId"; the typed send also adds
     * a message type number.
     */
    public static class PyzeMessaging
    {
        //"MessageSent", "MessageReceived", "MessageNewConversation", "MessageVoiceCall"

        /**
         * call this method when a caller sends a message
         *
         * @param uniqueId - unique id associated to this message
         * @param attrs    - any attributes not natively supported
         */
        public static void postMessageSent(String uniqueId, HashMap<String, String> attrs)
        {
            // The id is sent exactly as given. A null id becomes "".
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "MessageSent");
            required.put("uniqueId", uniqueId);
            saveKeyValue(required, attrs);
            saveEventFlow("MessageSent");
        }

        /**
         * call this method when a caller sends a message of a given type
         *
         * @param messageType - type of the message
         * @param uniqueId    - unique id associated to this message
         * @param attrs       - any attributes not natively supported
         */
        public static void postMessageSentOfType(Constants.PyzeMessageType messageType, String uniqueId,HashMap<String, String> attrs)
        {
            // Uses the same "MessageSent" event name as postMessageSent, so the two can be told
            // apart only by the extra "type" field.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "MessageSent");
            required.put("uniqueId", uniqueId);
            // The type is sent as the enum constant's ordinal, so the first constant is "0", the
            // second "1", and so on. Reordering or inserting constants in PyzeMessageType changes
            // the numbers sent for existing types. A null messageType throws NullPointerException
            // here, before anything is saved.
            required.put("type",String.valueOf(messageType.ordinal()));
            saveKeyValue(required, attrs);
            saveEventFlow("MessageSent");
        }

        /**
         * call this method when a caller receives a message
         *
         * @param uniqueId - unique id associated to this message
         * @param attrs    - any attributes not natively supported
         */
        public static void postMessageReceived(String uniqueId, HashMap<String, String> attrs)
        {
            // Same shape as postMessageSent with the received name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "MessageReceived");
            required.put("uniqueId", uniqueId);
            saveKeyValue(required, attrs);
            saveEventFlow("MessageReceived");
        }

        /**
         * call this method when a caller creates a new message conversation
         *
         * @param uniqueId - unique id of the conversation
         * @param attrs    - any attributes not natively supported
         */
        public static void postMessageNewConversation(String uniqueId, HashMap<String, String> attrs)
        {
            // The id refers to the conversation, not to a message.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "MessageNewConversation");
            required.put("uniqueId", uniqueId);
            saveKeyValue(required, attrs);
            saveEventFlow("MessageNewConversation");
        }

        /**
         * call this method when a caller makes a voice call
         *
         * @param uniqueId - call ID
         * @param attrs    - any attributes not natively supported
         */
        public static void postMessageVoiceCall(String uniqueId, HashMap<String, String> attrs)
        {
            // The call id is sent under the same "uniqueId" key.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "MessageVoiceCall");
            required.put("uniqueId", uniqueId);
            saveKeyValue(required, attrs);
            saveEventFlow("MessageVoiceCall");
        }
    }


    /**
     * In-app purchase events. There are two postBuyItem forms: the ten-argument form sends the
     * item name under "itemName", the four-argument form under "item". postBuyItemInUSD fixes the
     * currency code to "USD".
     */
    public static class PyzeInAppPurchaseRevenue
    {
        /**
         * The screen id is the only fixed field besides the event name.
         */
        public static void postPriceListViewed(String appScreenRequestFromId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "InAppPurchaseListView");
            required.put("appScreenRequestFromId", appScreenRequestFromId);
            saveKeyValue(required, attrs);
            saveEventFlow("InAppPurchaseListView");
        }

        /**
         * Full purchase record. Each argument maps to its own key, and the boolean status becomes
         * a text flag.
         */
        public static void postBuyItem(String itemName, String currency, String price, String itemType, String itemSKU,
                                       String quantity, String appScreenRequestFromId, boolean status, String successOrErrorCode,
                                       HashMap<String, String> attrs)
        {
            // All the fields below are set in the required map, so a caller attribute with the
            // same key overrides them.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "InAppPurchaseBuy");
            required.put("appScreenRequestFromId", appScreenRequestFromId);
            required.put("itemName", itemName);
            required.put("price", price);
            // The currency parameter is sent under "currencyISO4217Code" and is not validated
            // against that standard here.
            required.put("currencyISO4217Code", currency);
            required.put("itemType", itemType);
            required.put("itemSKU", itemSKU);
            required.put("quantity", quantity);
            // The parameter is named status but is sent under "success" as "true" or "false".
            required.put("success", String.valueOf(status));
            required.put("successOrErrorCode", successOrErrorCode);
            saveKeyValue(required, attrs);
            saveEventFlow("InAppPurchaseBuy");
        }

        /**
         * Short purchase form. Both forms post the same "InAppPurchaseBuy" event name but use
         * different key sets.
         */
        public static void postBuyItem(String item, String priceInCurrency, String ISO4217Code,
                                       HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "InAppPurchaseBuy");
            // The item goes under "item", while the long form uses "itemName". Readers must accept
            // both.
            required.put("item", item);
            required.put("price", priceInCurrency);
            required.put("currencyISO4217Code", ISO4217Code);
            saveKeyValue(required, attrs);
            saveEventFlow("InAppPurchaseBuy");
        }

        /**
         * Delegates with the fixed code "USD". The price text is passed through unchanged.
         */
        public static void postBuyItemInUSD(String item, String price,
                                            HashMap<String, String> attrs)
        {
            // The call goes through the short form, so the record has only item, price and
            // currency.
            postBuyItem(item, price, "USD", attrs);
        }
    } // END PyzeInAppPurchaseRevenue


    /**
     * Social events. The share, like, follow and subscribe methods send network, content reference
     * and category. Invites and friend searches send a single field.
     */
    public static class PyzeSocial
    {
        /**
         * call this method when a caller shares content using social media
         *
         * @param socialNetworkName - facebook/ twitter etc
         * @param contentReference  - reference to the content
         * @param category          - category of this content
         * @param attrs             - any attributes not natively supported
         */
        public static void postSocialContentShareForNetworkName(String socialNetworkName, String contentReference, String category,
                                                                HashMap<String, String> attrs)
        {
            // The three fields are sent as given. Null values become "".
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SocialContentShare");
            required.put("socialNetworkName", socialNetworkName);
            required.put("contentReference", contentReference);
            required.put("category", category);
            saveKeyValue(required, attrs);
            saveEventFlow("SocialContentShare");
        }

        /**
         * call this method when a caller likes a social media content
         *
         * @param socialNetworkName - facebook etc
         * @param contentReference  - reference to the content
         * @param category          - category of this content
         * @param attrs             - any attributes not natively supported
         */
        public static void postLiked(String socialNetworkName, String contentReference, String category,
                                     HashMap<String, String> attrs)
        {
            // Same fields as the share event with the "SocialLike" name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SocialLike");
            required.put("socialNetworkName", socialNetworkName);
            required.put("contentReference", contentReference);
            required.put("category", category);
            saveKeyValue(required, attrs);
            saveEventFlow("SocialLike");
        }

        /**
         * call this method when a caller follows a social media content.
         *
         * @param socialNetworkName - facebook etc
         * @param contentReference  - reference to the content
         * @param category          - category of this content
         * @param attrs             - any attributes not natively supported
         */
        public static void postFollowed(String socialNetworkName, String contentReference, String category,
                                        HashMap<String, String> attrs)
        {
            // Same fields with the "SocialFollow" name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SocialFollow");
            required.put("socialNetworkName", socialNetworkName);
            required.put("contentReference", contentReference);
            required.put("category", category);
            saveKeyValue(required, attrs);
            saveEventFlow("SocialFollow");
        }

        /**
         * call this method when a caller subscribes to a social media content.
         *
         * @param socialNetworkName - facebook etc
         * @param contentReference  - reference to the content
         * @param category          - category of this content
         * @param attrs             - any attributes not natively supported
         */
        public static void postSubscribed(String socialNetworkName, String contentReference, String category,
                                          HashMap<String, String> attrs)
        {
            // Same fields with the "SocialSubscribe" name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SocialSubscribe");
            required.put("socialNetworkName", socialNetworkName);
            required.put("contentReference", contentReference);
            required.put("category", category);
            saveKeyValue(required, attrs);
            saveEventFlow("SocialSubscribe");
        }

        /**
         * call this method when a caller invites a friend using social media
         *
         * @param socialNetworkName           - facebook etc
         * @param customAppSocialNetworkEvent any attributes not natively supported
         */
        public static void postInvitedFriend(String socialNetworkName, HashMap<String, String> customAppSocialNetworkEvent)
        {
            // Only the network name is fixed besides the event name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SocialInviteFriend");
            required.put("socialNetworkName", socialNetworkName);
            saveKeyValue(required, customAppSocialNetworkEvent);
            saveEventFlow("SocialInviteFriend");
        }

        /**
         * call this method if a caller finds friends
         *
         * @param source                      - where the friends were found
         * @param customAppSocialNetworkEvent any attributes not natively supported
         */
        public static void postFoundFriends(String source, HashMap<String, String> customAppSocialNetworkEvent)
        {
            // The source is sent under "source", as given.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SocialFoundFriends");
            required.put("source", source);
            saveKeyValue(required, customAppSocialNetworkEvent);
            saveEventFlow("SocialFoundFriends");
        }

    } // END PyzeSocial

    /**
     * Feedback and rating-request events. Each sends only an event name and the caller's map.
     */
    public static class PyzeAdvocacy
    {


        /**
         * posts that feedback was requested by caller.
         */
        public static void postRequestForFeedback(HashMap<String, String> appProperties)
        {
            // Only the event name is fixed; the parameter is the usual attribute map.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AdvocacyRequestForFeedback");
            saveKeyValue(required, appProperties);
            saveEventFlow("AdvocacyRequestForFeedback");
        }

        /**
         * posts that feedback was given by caller.
         */
        public static void postFeedbackProvided(HashMap<String, String> appProperties)
        {
            // Same shape with its own event name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AdvocacyFeedbackProvided");
            saveKeyValue(required, appProperties);
            saveEventFlow("AdvocacyFeedbackProvided");
        }

        /**
         * posts that rating was requested by caller.
         *
         * @param appProperties - any attributes not natively supported
         */
        public static void postRequestRating(HashMap<String, String> appProperties)
        {
            // Same shape with its own event name.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AdvocacyRequestRating");
            saveKeyValue(required, appProperties);
            saveEventFlow("AdvocacyRequestRating");
        }
    }

    /**
     * Task events. The one method sends the fixed "AddToCalendar" event with caller attributes.
     */
    public static class PyzeTasks
    {
        /**
         * posts that an item was added to the calendar.
         *
         * @param appProperties - any attributes not natively supported
         */
        public static void postAddToCalendarwithAttributes(HashMap<String, String> appProperties)
        {
            // Only the event name is fixed.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AddToCalendar");
            saveKeyValue(required, appProperties);
            saveEventFlow("AddToCalendar");
        }
    }


    /**
     * Cart events. The add methods send cartId, itemCategory and "itemID", plus one source id that
     * differs per method. Remove, view and share send their own small sets.
     */
    public static class PyzeCommerceCart
    {
        /**
         * Plain add with no source id.
         */
        public static void postAddItem(String cartId, String itemCategory, String itemId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CartAddedItem");
            required.put("cartId", cartId);
            required.put("itemCategory", itemCategory);
            // The key is "itemID" with an uppercase D, the spelling used by every cart method
            // here.
            required.put("itemID", itemId);
            saveKeyValue(required, attrs);
            saveEventFlow("CartAddedItem");
        }

        /**
         * Adds "uniqueDealId" to the plain add fields.
         */
        public static void postAddItemFromDeals(String cartId, String itemCategory, String itemId, String uniqueDealId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CartAddItemFromDeals");
            required.put("cartId", cartId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            required.put("uniqueDealId", uniqueDealId);
            saveKeyValue(required, attrs);
            saveEventFlow("CartAddItemFromDeals");

        }

        /**
         * Adds "uniqueWishListId" to the plain add fields.
         */
        public static void postAddItemFromWishList(String cartId, String itemCategory, String itemId, String uniqueWishListId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CartAddItemFromWishList");
            required.put("cartId", cartId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            required.put("uniqueWishListId", uniqueWishListId);
            saveKeyValue(required, attrs);
            saveEventFlow("CartAddItemFromWishList");

        }

        /**
         * Adds the curated-list id to the plain add fields.
         */
        public static void postAddItemFromCuratedList(String cartId, String itemCategory, String itemId, String uniqueCuratedListId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CartAddItemFromCuratedList");
            required.put("cartId", cartId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            // The key ends in uppercase "ID", unlike the deal and wish-list keys.
            required.put("uniqueCuratedListID", uniqueCuratedListId);
            saveKeyValue(required, attrs);
            saveEventFlow("CartAddItemFromCuratedList");

        }

        /**
         * Adds "uniqueRecommendationID" to the plain add fields.
         */
        public static void postAddItemFromRecommendations(String cartId, String itemCategory, String itemId, String uniqueRecommendationId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CartAddItemFromRecommendations");
            required.put("cartId", cartId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            required.put("uniqueRecommendationID", uniqueRecommendationId);
            saveKeyValue(required, attrs);
            saveEventFlow("CartAddItemFromRecommendations");
        }

        /**
         * Adds "previousOrderId" to the plain add fields.
         */
        public static void postAddItemFromPreviousOrders(String cartId, String itemCategory, String itemId, String previousOrderId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            // The event name is shortened to "CartAddItemFromPrevOrders" and does not repeat the
            // method name.
            required.put("~e", "CartAddItemFromPrevOrders");
            required.put("cartId", cartId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            required.put("previousOrderId", previousOrderId);
            saveKeyValue(required, attrs);
            saveEventFlow("CartAddItemFromPrevOrders");
        }

        /**
         * Adds the search string that led to the item.
         */
        public static void postAddItemFromSearchResults(String cartId, String itemCategory, String itemId, String searchString, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CartAddItemFromSearchResults");
            required.put("cartId", cartId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            required.put("searchString", searchString);
            saveKeyValue(required, attrs);
            saveEventFlow("CartAddItemFromSearchResults");
        }

        /**
         * Adds "uniqueSubscriptionId" to the plain add fields.
         */
        public static void postAddItemFromSubcriptionList(String cartId, String itemCategory, String itemId, String uniqueSubscriptionId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            // The event name is shortened to "CartAddItemFromSubs".
            required.put("~e", "CartAddItemFromSubs");
            required.put("cartId", cartId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            required.put("uniqueSubscriptionId", uniqueSubscriptionId);
            saveKeyValue(required, attrs);
            saveEventFlow("CartAddItemFromSubs");
        }

        /**
         * Removal uses the same three keys as a plain add.
         */
        public static void postRemoveItemFromCart(String cartId, String itemCategory, String itemId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CartRemoveItem");
            required.put("cartId", cartId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            saveKeyValue(required, attrs);
            saveEventFlow("CartRemoveItem");
        }

        /**
         * A view carries only the cart id.
         */
        public static void postView(String cartId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CartView");
            required.put("cartId", cartId);
            saveKeyValue(required, attrs);
            saveEventFlow("CartView");
        }

        /**
         * A share sends the cart, the recipient text and one item id.
         */
        public static void postShare(String cartId, String sharedWith, String itemId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CartShare");
            required.put("cartId", cartId);
            required.put("sharedWith", sharedWith);
            required.put("itemID", itemId);

            saveKeyValue(required, attrs);
            saveEventFlow("CartShare");
        }
    }

    /**
     * Beacon region events. Each sends the beacon UUID, major and minor values and a region id.
     * The transaction event adds proximity and an action id.
     */
    public static class PyzeCommerceBeacon
    {
        /**
         * All four identifiers are strings and are sent as given.
         */
        public static void postEnteredRegion(String beaconUUID, String beaconMajor, String beaconMinor, String uniqueRegionIdentifier, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BeaconEnteredRegion");
            required.put("iBeaconUUID", beaconUUID);
            required.put("iBeaconMajor", beaconMajor);
            required.put("iBeaconMinor", beaconMinor);
            required.put("uniqueRegionIdentifier", uniqueRegionIdentifier);
            saveKeyValue(required, attrs);
            saveEventFlow("BeaconEnteredRegion");
        }

        /**
         * Same fields as postEnteredRegion with the exit name.
         */
        public static void postExitedRegion(String beaconUUID, String beaconMajor, String beaconMinor, String uniqueRegionIdentifier, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BeaconExitedRegion");
            required.put("iBeaconUUID", beaconUUID);
            required.put("iBeaconMajor", beaconMajor);
            required.put("iBeaconMinor", beaconMinor);
            required.put("uniqueRegionIdentifier", uniqueRegionIdentifier);
            saveKeyValue(required, attrs);
            saveEventFlow("BeaconExitedRegion");
        }

        /**
         * The entry fields plus "proximity" and "actionId".
         */
        public static void postTransactedInRegion(String beaconUUID, String beaconMajor, String beaconMinor, String uniqueRegionIdentifier, String proximity, String actionId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "BeaconTransactedRegion");
            required.put("iBeaconUUID", beaconUUID);
            required.put("iBeaconMajor", beaconMajor);
            required.put("iBeaconMinor", beaconMinor);
            required.put("uniqueRegionIdentifier", uniqueRegionIdentifier);
            // Proximity is free text. No set of allowed values is checked here.
            required.put("proximity", proximity);
            required.put("actionId", actionId);
            saveKeyValue(required, attrs);
            saveEventFlow("BeaconTransactedRegion");
        }

    }

    /**
     * Wish-list events, keyed by "uniqueWishListId".
     */
    public static class PyzeCommerceWishList
    {
        /**
         * Creation also sends the list type.
         */
        public static void postCreated(String uniqueWishListId, String wishListType, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WishListCreated");
            required.put("uniqueWishListId", uniqueWishListId);
            // The type is sent under "wishListtype", with a lowercase t, as the key stands.
            required.put("wishListtype", wishListType);
            saveKeyValue(required, attrs);
            saveEventFlow("WishListCreated");
        }

        /**
         * Browsing sends only the list id.
         */
        public static void postBrowsed(String uniqueWishListId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WishListBrowsed");
            required.put("uniqueWishListId", uniqueWishListId);
            saveKeyValue(required, attrs);
            saveEventFlow("WishListBrowsed");
        }

        /**
         * Adds item category and "itemID", like the cart add events.
         */
        public static void postAddedItem(String uniqueWishListId, String itemCategory, String itemId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WishListAddedItem");
            required.put("uniqueWishListId", uniqueWishListId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            saveKeyValue(required, attrs);
            saveEventFlow("WishListAddedItem");
        }

        /**
         * Removal sends the same fields as adding.
         */
        public static void postRemovedItem(String uniqueWishListId, String itemCategory, String itemId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WishListRemovedItem");
            required.put("uniqueWishListId", uniqueWishListId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            saveKeyValue(required, attrs);
            saveEventFlow("WishListRemovedItem");
        }

        /**
         * Sharing sends only the list id.
         */
        public static void postShared(String uniqueWishListId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WishListShared");
            required.put("uniqueWishListId", uniqueWishListId);
            saveKeyValue(required, attrs);
            saveEventFlow("WishListShared");
        }
    }

    /**
     * Curated-list events. Create, add and remove use "uniqueCuratedListID"; browse, share and
     * publish use "curatedList" and "curatedListCreator" instead.
     */
    public static class PyzeCommerceCuratedList
    {
        /**
         * Creation sends the id and the list type.
         */
        public static void postCreated(String uniqueCuratedListID, String curatedListType, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CuratedListCreated");
            required.put("uniqueCuratedListID", uniqueCuratedListID);
            required.put("curatedListType", curatedListType);
            saveKeyValue(required, attrs);
            saveEventFlow("CuratedListCreated");
        }

        /**
         * Browsing identifies the list by "curatedList" and "curatedListCreator", not by the
         * unique id.
         */
        public static void postBrowsed(String curatedList, String curatedListCreator, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CuratedListBrowsed");
            required.put("curatedList", curatedList);
            required.put("curatedListCreator", curatedListCreator);
            saveKeyValue(required, attrs);
            saveEventFlow("CuratedListBrowsed");
        }

        /**
         * Adding sends item category and "itemID".
         */
        public static void postAddedItem(String uniqueCuratedListId, String itemCategory, String itemId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CuratedListAddedItem");
            required.put("uniqueCuratedListID", uniqueCuratedListId);
            required.put("itemCategory", itemCategory);
            required.put("itemID", itemId);
            saveKeyValue(required, attrs);
            saveEventFlow("CuratedListAddedItem");
        }

        /**
         * The second parameter here is the list type, not an item category, so removal records
         * differ in shape from add records.
         */
        public static void postRemovedItem(String uniqueCuratedListId, String curatedListType, String itemId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CuratedListRemovedItem");
            required.put("uniqueCuratedListID", uniqueCuratedListId);
            // The list type is sent under "curatedListType", the same key used at creation.
            required.put("curatedListType", curatedListType);
            required.put("itemID", itemId);
            saveKeyValue(required, attrs);
            saveEventFlow("CuratedListRemovedItem");
        }

        /**
         * Same fields as postBrowsed with the shared name.
         */
        public static void postShared(String curatedList, String curatedListCreator, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CuratedListShared");
            required.put("curatedList", curatedList);
            required.put("curatedListCreator", curatedListCreator);
            saveKeyValue(required, attrs);
            saveEventFlow("CuratedListShared");
        }

        /**
         * Same fields as postBrowsed with the published name.
         */
        public static void postPublished(String curatedList, String curatedListCreator, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CuratedListPublished");
            required.put("curatedList", curatedList);
            required.put("curatedListCreator", curatedListCreator);
            saveKeyValue(required, attrs);
            saveEventFlow("CuratedListPublished");
        }

    }

    /**
     * Discovery events. Each method sends its one identifying value under a fixed key; a search
     * also sends its latency.
     */
    public static class PyzeCommerceDiscovery
    {
        /**
         * The search string and the latency are both stored as text.
         */
        public static void postSearched(String searchString, int latency, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "DiscoverySearch");
            required.put("searchString", searchString);
            // The int latency is sent as decimal text, so 250 becomes "250". No unit is attached.
            required.put("latency", String.valueOf(latency));
            saveKeyValue(required, attrs);
            saveEventFlow("DiscoverySearch");
        }

        /**
         * Sends the category under "category".
         */
        public static void postBrowsedCategory(String category, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "DiscoveryBrowsedCategory");
            required.put("category", category);
            saveKeyValue(required, attrs);
            saveEventFlow("DiscoveryBrowsedCategory");
        }

        /**
         * The deal id is sent under "uniqueDealID", with an uppercase "ID", unlike the cart's
         * "uniqueDealId".
         */
        public static void postBrowsedDeals(String uniqueDealId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "DiscoveryBrowsedDeals");
            required.put("uniqueDealID", uniqueDealId);
            saveKeyValue(required, attrs);
            saveEventFlow("DiscoveryBrowsedDeals");
        }

        /**
         * Sends the recommendation id under "uniqueRecommendationID".
         */
        public static void postBrowsedRecommendations(String uniqueRecommendationID, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "DiscoveryBrowsedRecommendations");
            required.put("uniqueRecommendationID", uniqueRecommendationID);
            saveKeyValue(required, attrs);
            saveEventFlow("DiscoveryBrowsedRecommendations");
        }

        /**
         * Sends two values, "rangeStart" and "rangeEnd", both as given and without any check of
         * their order.
         */
        public static void postBrowsedPrevOrders(String rangeStart, String rangeEnd, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "DiscoveryBrowsedPrevOrders");
            required.put("rangeStart", rangeStart);
            required.put("rangeEnd", rangeEnd);
            saveKeyValue(required, attrs);
            saveEventFlow("DiscoveryBrowsedPrevOrders");
        }
    }

    /**
     * Commerce support events. Each carries an order number along with its topic, feedback or
     * rating fields.
     */
    public static class PyzeCommerceSupport
    {
        /**
         * Topic and order number are both sent as given.
         */
        public static void postLiveChatStartedWithTopic(String topic, String orderNumber, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CommerceSupportLiveChatStarted");
            required.put("topic", topic);
            required.put("orderNumber", orderNumber);
            saveKeyValue(required, attrs);
            saveEventFlow("CommerceSupportLiveChatStarted");
        }

        /**
         * Same fields as the chat-start event with the ended name.
         */
        public static void postLiveChatEndedWithTopic(String topic, String orderNumber, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CommerceSupportLiveChatEnded");
            required.put("topic", topic);
            required.put("orderNumber", orderNumber);
            saveKeyValue(required, attrs);
            saveEventFlow("CommerceSupportLiveChatEnded");
        }

        /**
         * A ticket also carries the item id under "itemID".
         */
        public static void postTicketCreated(String topic, String itemID, String orderNumber, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CommerceSupportTicketCreated");
            required.put("topic", topic);
            required.put("itemID", itemID);
            required.put("orderNumber", orderNumber);
            saveKeyValue(required, attrs);
            saveEventFlow("CommerceSupportTicketCreated");
        }

        /**
         * The feedback text is sent under "feedback".
         */
        public static void postFeedbackReceived(String feedback, String orderNumber, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CommerceSupportFeedbackReceived");
            required.put("feedback", feedback);
            required.put("orderNumber", orderNumber);
            saveKeyValue(required, attrs);
            saveEventFlow("CommerceSupportFeedbackReceived");
        }

        /**
         * Comment and rating are text. The rating is not parsed or range-checked.
         */
        public static void postQualityOfServiceRated(String comment, String rating, String orderNumber, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "CommerceSSupportQualityOfService");
            required.put("comment", comment);
            required.put("rating", rating);
            required.put("orderNumber", orderNumber);
            saveKeyValue(required, attrs);
            saveEventFlow("CommerceSSupportQualityOfService");
        }
    }


    /**
     * General support events without order numbers.
     */
    public static class PyzeSupport
    {
        /**
         * Only the event name is fixed.
         */
        public static void postRequestedPhonecallback(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SupportRequestedPhoneCallback");
            saveKeyValue(required, attrs);
            saveEventFlow("SupportRequestedPhoneCallback");
        }

        /**
         * The topic is the only fixed field besides the event name.
         */
        public static void postLiveChatStartedWithTopic(String topic, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SupportLiveChatStarted");
            required.put("topic", topic);
            saveKeyValue(required, attrs);
            saveEventFlow("SupportLiveChatStarted");
        }

        /**
         * Ends a support chat under its own event name.
         */
        public static void postLiveChatEndedWithTopic(String topic, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            // Posted as "LiveChatEnded", without the "Support" prefix that the other names in this
            // class carry.
            required.put("~e", "LiveChatEnded");
            required.put("topic", topic);
            saveKeyValue(required, attrs);
            saveEventFlow("LiveChatEnded");
        }

        /**
         * Item id first, then topic, the reverse of the commerce ticket's parameter order.
         */
        public static void postTicketCreated(String itemID, String topic, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SupportTicketCreated");
            required.put("itemID", itemID);
            required.put("topic", topic);
            saveKeyValue(required, attrs);
            saveEventFlow("SupportTicketCreated");
        }

        /**
         * The feedback text is the only fixed field besides the event name.
         */
        public static void postFeedbackReceived(String feedback, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SupportFeedbackReceived");
            required.put("feedback", feedback);
            saveKeyValue(required, attrs);
            saveEventFlow("SupportFeedbackReceived");
        }

        /**
         * Comment and rating are sent as text without checks.
         */
        public static void postQualityOfServiceRated(String comment, String rating, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SupportQualityOfService");
            required.put("comment", comment);
            required.put("rating", rating);
            saveKeyValue(required, attrs);
            saveEventFlow("SupportQualityOfService");
        }

    }


    /**
     * Weather and forecast events. Numbers are sent as decimal text. The two point-based requests
     * read latitude and longitude from a PyzeGeoPoint.
     */
    public static class PyzeWeatherAndForecast
    {
        /**
         * Both ints become decimal text: type 2 for 5 days gives "2" and "5".
         */
        public static void postWeatherRequestedForType(int type, int howManyDays, HashMap<String, String> attributes)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WeatherReqType");
            required.put("wtype", String.valueOf(type));
            required.put("nDays", String.valueOf(howManyDays));
            saveKeyValue(required, attributes);
            saveEventFlow("WeatherReqType");
        }

        /**
         * The two longs are sent as decimal text and are not checked for order or units.
         */
        public static void postWeatherHistoricalRequest(long startInterval, long endInterval, HashMap<String, String> attributes)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WeatherHistoricalReqType");
            required.put("startInterval", String.valueOf(startInterval));
            required.put("endInterval", String.valueOf(endInterval));
            saveKeyValue(required, attributes);
            saveEventFlow("WeatherHistoricalReqType");
        }

        /**
         * Reads the geo point's fields directly, so a null geo throws NullPointerException before
         * any record is saved.
         */
        public static void postWeatherStationsRequestWithClusterData(String clusterData, PyzeGeoPoint geo, HashMap<String, String> attributes)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WeatherStationReqType");
            required.put("clusterData", clusterData);
            // Longitude is sent under "lan", as the key stands. Both values use String.valueOf of
            // the stored fields.
            required.put("lat", String.valueOf(geo.mLatitude));
            required.put("lan", String.valueOf(geo.mLongitude));
            saveKeyValue(required, attributes);
            saveEventFlow("WeatherStationReqType");
        }

        /**
         * Only the layer name is fixed besides the event name.
         */
        public static void postWeatherMapLayersRequested(String layerName, HashMap<String, String> attributes)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WeatherMapLayer");
            required.put("layerName", layerName);
            saveKeyValue(required, attributes);
            saveEventFlow("WeatherMapLayer");
        }

        /**
         * Same point handling as the station request. A null point throws before anything is
         * saved.
         */
        public static void postWeatherRequestForUVIndexAtPoint(PyzeGeoPoint geoPoint, HashMap<String,
                String> attributes)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WeatherUVIndex");
            required.put("lat", String.valueOf(geoPoint.mLatitude));
            required.put("lan", String.valueOf(geoPoint.mLongitude));
            saveKeyValue(required, attributes);
            saveEventFlow("WeatherUVIndex");
        }

        /**
         * The numeric type is sent as text under "wtype", matching the request event.
         */
        public static void postWeatherResponseForType(int type, HashMap<String,
                String> attributes)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WeatherResponseForType");
            required.put("wtype", String.valueOf(type));
            saveKeyValue(required, attributes);
            saveEventFlow("WeatherResponseForType");
        }

        /**
         * Only the event name is fixed.
         */
        public static void postWeatherResponseForHistoricalData(HashMap<String, String> attributes)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WeatherResponseForHistorical");
            saveKeyValue(required, attributes);
            saveEventFlow("WeatherResponseForHistorical");
        }

        /**
         * Only the event name is fixed.
         */
        public static void postWeatherStationResponseData(HashMap<String, String> attributes)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WeatherStationResponse");
            saveKeyValue(required, attributes);
            saveEventFlow("WeatherStationResponse");
        }

        /**
         * Only the event name is fixed.
         */
        public static void postWeatherMapLayersResponse(HashMap<String, String> attributes)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WeatherMapLayersResponse");
            saveKeyValue(required, attributes);
            saveEventFlow("WeatherMapLayersResponse");
        }

        /**
         * Only the event name is fixed.
         */
        public static void postWeatherResponseForUVIndex(HashMap<String, String> attributes)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "WeatherResponseForUVIndex");
            saveKeyValue(required, attributes);
            saveEventFlow("WeatherResponseForUVIndex");
        }

        /**
         * @param commaSeperateKeywords comma separated keywords
         * @param attributes            any attributes not natively supported
         */
        public static void postForecastRequestForKeywords(String commaSeperateKeywords, HashMap<String, String> attributes)
        {
            // The keyword string is sent as one field and is not split here.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ForecastRequest");
            required.put("keywords", commaSeperateKeywords);
            saveKeyValue(required, attributes);
            saveEventFlow("ForecastRequest");
        }

        /**
         * @param attributes any attributes not natively supported
         */
        public static void postForecastResponseForKeywords(HashMap<String, String> attributes)
        {
            // Only the event name is fixed.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ForecastResponse");
            saveKeyValue(required, attributes);
            saveEventFlow("ForecastResponse");
        }

        /**
         * @param nDays number of days fetched
         */
        public static void postForecastFetch(int nDays, HashMap<String, String> attributes)
        {
            // The day count is sent as decimal text under "nDays", the key the weather request
            // also uses.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ForecastFetch");
            required.put("nDays", String.valueOf(nDays));
            saveKeyValue(required, attributes);
            saveEventFlow("ForecastFetch");
        }

        /**
         * @param attributes any attributes not natively supported
         */
        public static void postForecastFetchResponse(HashMap<String, String> attributes)
        {
            // Only the event name is fixed.
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "ForecastFetchResponse");
            saveKeyValue(required, attributes);
            saveEventFlow("ForecastFetchResponse");
        }

    }


    /**
     * Health and fitness events. Each sends only its fixed event name plus caller attributes.
     */
    public static class PyzeHealthAndFitness
    {
        /**
         * Details such as activity type must come from the attributes.
         */
        public static void postStarted(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "HealthAndFitnessStarted");
            saveKeyValue(required,attrs);
            saveEventFlow("HealthAndFitnessStarted");
        }

        /**
         * Same shape with the ended name.
         */
        public static void postEnded(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "HealthAndFitnessEnded");
            saveKeyValue(required,attrs);
            saveEventFlow("HealthAndFitnessEnded");
        }

        /**
         * Same shape with the achievement name.
         */
        public static void postAchievementReceived(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "HealthAndFitnessAchievement");
            saveKeyValue(required,attrs);
            saveEventFlow("HealthAndFitnessAchievement");
        }

        /**
         * Same shape with the step-goal name.
         */
        public static void postStepGoalCompleted(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "HealthAndFitnessStepGoal");
            saveKeyValue(required,attrs);
            saveEventFlow("HealthAndFitnessStepGoal");
        }

        /**
         * Same shape with the goal-completed name.
         */
        public static void postGoalCompleted(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "HealthAndFitnessGoalCompleted");
            saveKeyValue(required,attrs);
            saveEventFlow("HealthAndFitnessGoalCompleted");
        }

        /**
         * Same shape with the challenge name.
         */
        public static void postChallengedFriend(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "HealthAndFitnessChallengeFriend");
            saveKeyValue(required,attrs);
            saveEventFlow("HealthAndFitnessChallengeFriend");
        }

        /**
         * Same shape with the challenge-accepted name.
         */
        public static void postChallengeAccepted(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "HealthAndFitnessChallengeAccepted");
            saveKeyValue(required,attrs);
            saveEventFlow("HealthAndFitnessChallengeAccepted");
        }

    }

        /**
         * Game events. Most take level, score or id strings; the challenge methods send only an
         * event name.
         */
        public static class PyzeGaming
        {
            /**
             * The level is text, so "3" and "World 1" are both accepted.
             */
            public static void postGameStart(String level, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingStart");
                required.put("level",level);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingStart");
            }

            /**
             * Counts are passed as text and sent unchanged.
             */
            public static void postGameEnd(String levelsPlayed, String levelsWon, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingEnd");
                required.put("levelsPlayed",levelsPlayed);
                required.put("levelsWon",levelsWon);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingEnd");
            }

            /**
             * Only the level is fixed besides the event name.
             */
            public static void postLevelStarted(String level, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingLevelStart");
                required.put("level",level);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingLevelStart");
            }

            /**
             * Success is a string here, not a boolean, so whatever text the caller passes is what
             * is sent.
             */
            public static void postLevelEnded(String level, String score, String success, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingLevelEnd");
                required.put("level",level);
                required.put("score",score);
                required.put("success",success);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingLevelEnd");
            }

            /**
             * Level, type and value of the power-up are sent as given.
             */
            public static void postPowerUpConsumed(String level, String type, String value, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingPowerUpConsumed");
                required.put("level",level);
                required.put("type",type);
                required.put("value",value);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingPowerUpConsumed");
            }

            /**
             * Purchase of an in-game item by id, type and value.
             */
            public static void postInGameItemPurchased(String uniqueItemId, String itemType, String value, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingPurchase");
                required.put("uniqueItemId",uniqueItemId);
                // The type goes under "itemTYpe", with that exact casing.
                required.put("itemTYpe",itemType);
                required.put("value",value);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingPurchase");
            }

            /**
             * Id and type of the achievement are sent as given.
             */
            public static void postAchievementEarned(String uniqueAchievementId, String type, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingAchievementEarned");
                required.put("uniqueAchievementId",uniqueAchievementId);
                required.put("type",type);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingAchievementEarned");
            }

            /**
             * Level and summary type.
             */
            public static void postSummaryViewed(String level, String type, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingSummaryView");
                required.put("level",level);
                required.put("type",type);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingSummaryView");
            }

            /**
             * Level and score on the leaderboard view.
             */
            public static void postLeaderBoardViewed(String level, String score, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingLeaderBoard");
                required.put("level",level);
                required.put("score",score);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingLeaderBoard");
            }

            /**
             * Same fields as the leaderboard view with its own event name.
             */
            public static void postScorecardViewed(String level, String score, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingScorecardView");
                required.put("level",level);
                required.put("score",score);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingScorecardView");
            }

            /**
             * Only the help topic id is fixed.
             */
            public static void postHelpViewed(String helpTopicId, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingHelpView");
                required.put("helpTopicId",helpTopicId);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingHelpView");
            }

            /**
             * The parameter is named helpTopicId, but its value is sent under "tutorialId".
             */
            public static void postTutorialViewed(String helpTopicId, HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingTutorialView");
                // Readers of this event find the id under "tutorialId", not "helpTopicId".
                required.put("tutorialId",helpTopicId);
                saveKeyValue(required,attrs);
                saveEventFlow("GamingTutorialView");
            }

            /**
             * Only the event name is fixed.
             */
            public static void postFriendChallenged(HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingFriendChallenge");
                saveKeyValue(required,attrs);
                saveEventFlow("GamingFriendChallenge");
            }

            /**
             * Only the event name is fixed.
             */
            public static void postChallengeAccepted(HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingChallengeAccepted");
                saveKeyValue(required,attrs);
                saveEventFlow("GamingChallengeAccepted");
            }

            /**
             * Only the event name is fixed.
             */
            public static void postChallengeDeclined(HashMap<String, String> attrs)
            {
                Map<String, String> required = new WeakHashMap<String, String>();
                required.put("~e", "GamingChallengeDeclined");
                saveKeyValue(required,attrs);
                saveEventFlow("GamingChallengeDeclined");
            }
        }


    /**
     * Drone events. Flight checks, connection, flight paths, camera actions and settings each post
     * a fixed name with their own fields. All four flying-mode methods share one event name and
     * differ only in "mode".
     */
    public static class PyzeDrone
    {
        /**
         * The two battery percentages are ints sent as decimal text. The four status values are
         * strings sent as given.
         */
        public static void postPreflightCheckCompleted(String overallStatus, String storageStatus, int droneBatteryChargePercent, int deviceBatteryChargePercent, String calibrationStatus, String gpsStatus, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "PreFlightCheckCompleted");
            required.put("overallStatus",overallStatus);
            required.put("storageStatus",storageStatus);
            // No range check is applied, so 120 is sent as "120".
            required.put("droneBatteryChargePercent",String.valueOf(droneBatteryChargePercent));
            required.put("deviceBatteryChargePercent",String.valueOf(deviceBatteryChargePercent));
            required.put("calibrationStatus",calibrationStatus);
            required.put("gpsStatus",gpsStatus);
            saveKeyValue(required,attrs);
            saveEventFlow("PreFlightCheckCompleted");
        }

        /**
         * All six values are strings and are sent unchanged.
         */
        public static void postInflightCheckCompleted(String overallStatus, String rollStatus, String pitchStatus, String yawStatus, String throttleStatus, String trimmingSettings, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "InFlightCheckCompleted");
            required.put("overallStatus",overallStatus);
            required.put("rollStatus",rollStatus);
            required.put("pitchStatus",pitchStatus);
            required.put("yawStatus",yawStatus);
            required.put("throttleStatus",throttleStatus);
            required.put("trimmingSettings",trimmingSettings);
            saveKeyValue(required,attrs);
            saveEventFlow("InFlightCheckCompleted");
        }

        /**
         * Only the event name is fixed.
         */
        public static void postConnected(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "DroneConnected");
            saveKeyValue(required,attrs);
            saveEventFlow("DroneConnected");
        }

        /**
         * The disconnect code is sent as given under "code".
         */
        public static void postDisconnected(String code, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "DroneDisconnected");
            required.put("code",code);
            saveKeyValue(required,attrs);
            saveEventFlow("DroneDisconnected");
        }

        /**
         * Sends a status string with the airborne event.
         */
        public static void postAirborne(String status, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "DroneAirborne");
            required.put("status",status);
            saveKeyValue(required,attrs);
            saveEventFlow("DroneAirborne");
        }

        /**
         * Sends a status string with the landing event.
         */
        public static void postLanded(String status, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "DroneLanded");
            required.put("status",status);
            saveKeyValue(required,attrs);
            saveEventFlow("DroneLanded");
        }

        /**
         * Flight-path events all use "uniqueFlightPathId" and differ only in their event name.
         */
        public static void postFlightPathCreated(String uniqueFlightPathId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FlightPathCreated");
            required.put("uniqueFlightPathId",uniqueFlightPathId);
            saveKeyValue(required,attrs);
            saveEventFlow("FlightPathCreated");
        }

        /**
         * Same fields with the uploaded name.
         */
        public static void postFlightPathUploaded(String uniqueFlightPathId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FlightPathUploaded");
            required.put("uniqueFlightPathId",uniqueFlightPathId);
            saveKeyValue(required,attrs);
            saveEventFlow("FlightPathUploaded");
        }

        /**
         * Same fields with the edited name.
         */
        public static void postFlightPathEdited(String uniqueFlightPathId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FlightPathEdited");
            required.put("uniqueFlightPathId",uniqueFlightPathId);
            saveKeyValue(required,attrs);
            saveEventFlow("FlightPathEdited");
        }

        /**
         * Same fields with the deleted name.
         */
        public static void postFlightPathDeleted(String uniqueFlightPathId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FlightPathDeleted");
            required.put("uniqueFlightPathId",uniqueFlightPathId);
            saveKeyValue(required,attrs);
            saveEventFlow("FlightPathDeleted");
        }

        /**
         * Same fields with the completed name.
         */
        public static void postFlightPathCompleted(String uniqueFlightPathId, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FlightPathCompleted");
            required.put("uniqueFlightPathId",uniqueFlightPathId);
            saveKeyValue(required,attrs);
            saveEventFlow("FlightPathCompleted");
        }

        /**
         * Sends only a status string besides the event name.
         */
        public static void postFirstPersonViewEnabled(String status, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FirstPersonViewEnabled");
            required.put("status",status);
            saveKeyValue(required,attrs);
            saveEventFlow("FirstPersonViewEnabled");
        }

        /**
         * Same field with the disabled name.
         */
        public static void postFirstPersonViewDisabled(String status, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FirstPersonViewDisabled");
            required.put("status",status);
            saveKeyValue(required,attrs);
            saveEventFlow("FirstPersonViewDisabled");
        }

        /**
         * Both forms of this method post "StartedAerialVideo". This one sends no video identifier.
         */
        public static void postStartedAerialVideo(String status, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "StartedAerialVideo");
            required.put("status",status);
            saveKeyValue(required,attrs);
            saveEventFlow("StartedAerialVideo");
        }

        /**
         * Adds the video id under "videoIdentifer", the spelling of the key as it stands.
         */
        public static void postStartedAerialVideo(String status, String videoIdentifer,HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "StartedAerialVideo");
            required.put("status",status);
            required.put("videoIdentifer",videoIdentifer);
            saveKeyValue(required,attrs);
            saveEventFlow("StartedAerialVideo");
        }

        /**
         * The length is a string and is sent without parsing.
         */
        public static void postStoppedAerialVideo(String status, String secondsLength, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "StoppedAerialVideo");
            required.put("status",status);
            required.put("secondsLength",secondsLength);
            saveKeyValue(required,attrs);
            saveEventFlow("StoppedAerialVideo");
        }

        /**
         * Sends only a status string besides the event name.
         */
        public static void postTookAerialPicture(String status, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "TookAerialPicture");
            required.put("status",status);
            saveKeyValue(required,attrs);
            saveEventFlow("TookAerialPicture");
        }

        /**
         * The shot count is an int sent as text; the interval is a string sent as given.
         */
        public static void postStartedAerialTimelapse(String status, int totalshots, String secondsBetweenShots, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "StartedAerialTimelapse");
            required.put("status",status);
            required.put("totalshots",String.valueOf(totalshots));
            required.put("secondsBetweenShots",secondsBetweenShots);
            saveKeyValue(required,attrs);
            saveEventFlow("StartedAerialTimelapse");
        }

        /**
         * Sends only a status string besides the event name.
         */
        public static void postStoppedAerialTimelapse(String status, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "StoppedAerialTimelapse");
            required.put("status",status);
            saveKeyValue(required,attrs);
            saveEventFlow("StoppedAerialTimelapse");
        }

        /**
         * Only the event name is fixed.
         */
        public static void postRequestedReturnToBase(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "RequestedReturnToBase");
            saveKeyValue(required,attrs);
            saveEventFlow("RequestedReturnToBase");
        }

        /**
         * Posts "FlyingMode" with the mode text "Helicopter".
         */
        public static void postSwitchedToHelicopterFlyingMode(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FlyingMode");
            required.put("mode","Helicopter");
            saveKeyValue(required,attrs);
            saveEventFlow("FlyingMode");
        }

        /**
         * Posts "FlyingMode" with the mode text "Attitude".
         */
        public static void postSwitchedToAttitudeFlyingMode(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FlyingMode");
            required.put("mode","Attitude");
            saveKeyValue(required,attrs);
            saveEventFlow("FlyingMode");
        }

        /**
         * Posts "FlyingMode" with the mode text "GPSHold".
         */
        public static void postSwitchedToGPSHoldFlyingMode(HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FlyingMode");
            required.put("mode","GPSHold");
            saveKeyValue(required,attrs);
            saveEventFlow("FlyingMode");
        }

        /**
         * Custom modes send their number as text, so 3 becomes "3". The named modes use
         * non-numeric text, so the two kinds cannot share a mode value.
         */
        public static void postSwitchedToCustomFlyingMode(int mode, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "FlyingMode");
            required.put("mode",String.valueOf(mode));
            saveKeyValue(required,attrs);
            saveEventFlow("FlyingMode");
        }

        /**
         * The altitude int is sent as decimal text. No unit conversion is done.
         */
        public static void postSetMaxAltitude(int altitudeInMeters, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SetMaxAltitude");
            required.put("altitudeInMeters",String.valueOf(altitudeInMeters));
            saveKeyValue(required,attrs);
            saveEventFlow("SetMaxAltitude");
        }

        /**
         * The seconds value is sent as decimal text.
         */
        public static void postSetAutoReturnInSeconds(int seconds, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "SetAutoReturnInSeconds");
            required.put("seconds",String.valueOf(seconds));
            saveKeyValue(required,attrs);
            saveEventFlow("SetAutoReturnInSeconds");
        }

        /**
         * Posted as "AutoReturnLowMemory", with the kilobyte count as text.
         */
        public static void postSetAutoReturnWhenLowMemory(int memoryLeftInKilobytes, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AutoReturnLowMemory");
            required.put("memoryLeftInKilobytes",String.valueOf(memoryLeftInKilobytes));
            saveKeyValue(required,attrs);
            saveEventFlow("AutoReturnLowMemory");
        }

        /**
         * Posted as "AutoReturnLowBattery", with the percentage as text and no range check.
         */
        public static void postSetAutoReturnWhenLowBattery(int batterylevelPercent, HashMap<String, String> attrs)
        {
            Map<String, String> required = new WeakHashMap<String, String>();
            required.put("~e", "AutoReturnLowBattery");
            required.put("batterylevelPercent",String.valueOf(batterylevelPercent));
            saveKeyValue(required,attrs);
            saveEventFlow("AutoReturnLowBattery");
        }
    }

}
