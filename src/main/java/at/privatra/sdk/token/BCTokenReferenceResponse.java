/*
 * Reads the reference and id strings from a REST response's JSON body after the base class has
 * taken the response. A missing body, or a missing or JSON-null key, leaves the matching field
 * null.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCRestResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class BCTokenReferenceResponse extends JwtResponse
{
    protected BCTokenReferenceResponse(BCRestResponse baseResponse) throws JSONException
    {
        super(baseResponse);

        if (baseResponse.getResponseBody() == null)
        {
            return;
        }

        JSONObject json = new JSONObject(baseResponse.getResponseBody());

        if (!json.isNull("reference"))
        {
            reference = json.getString("reference");
        }
        if (!json.isNull("id"))
        {
            id = json.getString("id");
        }
    }
    /**
     * Unlike `getReference`, this getter is public.
     */
    public final String getId()
    {
        return id;
    }

    protected final String getReference()
    {
        return reference;
    }

    //region members
    private String reference;
    private String id;
}
