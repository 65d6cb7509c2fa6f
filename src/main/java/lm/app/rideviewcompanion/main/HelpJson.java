/*
 * Builds a fixed help question-and-answer document as an org.json tree, all within the
 * constructor. Each block creates one section object holding a "title" string and a "content"
 * array of entries. Every entry carries a "q" and an "a" string. Four sections are appended to one
 * array, which is then stored under "data" in helpData, in this order: GENERAL, DASH CAM, APP
 * PERMISSIONS, OTHER.
 */
package lm.app.rideviewcompanion.main;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpJson {

    /**
     * Public and non-final, filled once by the constructor; its shape is
     * {"data":[{"title":...,"content":[{"q":...,"a":...}]}]}.
     */
    public JSONObject helpData;

    /**
     * Declares JSONException because JSONObject.put(String, Object) declares it, so callers must
     * handle it when creating the help data.
     */
    public HelpJson() throws JSONException {

        helpData = new JSONObject();
        // The order of the dataArray.put calls below decides the section order in the output, so
        // moving a block moves its section.
        JSONArray dataArray = new JSONArray();

        // GENERAL
        {
            // The bare block scopes these locals, so later sections can reuse names such as
            // dashCamDiff1 and appJson without clashing.
            JSONObject generalObject = new JSONObject();
            JSONArray generalJson = new JSONArray();

            JSONObject generalDiff = new JSONObject();
            JSONObject dashCamDiff1 = new JSONObject();

            // Every entry in every section uses exactly the keys "q" for the question and "a" for
            // the answer.
            generalDiff.put("q", "Who is this app meant for?");
            generalDiff.put("a", "This app is meant for both installers and drivers. Installers can use the live-streaming feature to mount the device appropriately. Drivers can view incident videos, complete coaching sessions initiated by the fleet manager, and help customer support with troubleshooting in the field.");

            dashCamDiff1.put("q", "Will this work with any Dash Cam I have?");
            dashCamDiff1.put("a", "No, this will only work with select Dash Cams supported by your fleet's telematics service provider. Please contact your provider's customer service representative to find out more.");

            // Entries appear in the content array in the order of these put calls, not the order
            // the objects were declared.
            generalJson.put(generalDiff);
            generalJson.put(dashCamDiff1);

            // The same two keys, "title" and "content", are used for every section object.
            generalObject.put("title", "GENERAL");
            generalObject.put("content",generalJson);

            // Appended first, so GENERAL is element 0 of the data array.
            dataArray.put(generalObject);
        }

        // DASH CAM
        {
            JSONObject dashObject = new JSONObject();
            JSONArray dashCamJson = new JSONArray();

            JSONObject dashCamDiff1 = new JSONObject();
            JSONObject dashCamDiff2 = new JSONObject();
            JSONObject dashCamDiff3 = new JSONObject();

            dashCamDiff1.put("q", "How does the live-streaming feature work? Is it using my device's mobile data plan?");
            dashCamDiff1.put("a", "No, it uses a local Wi-Fi connection between your smartphone and the Dash Cam to stream video. Your mobile data is not used at all since the data is not accessed via the internet.");

            dashCamDiff2.put("q", "My app has connected to a wrong Dash Cam which is on another vehicle in the yard. How do I connect to the one in my vehicle?");
            dashCamDiff2.put("a", "In the Dash Cam tile navigate to the 'Switch Dash Cam' section. It will show you a list of all devices in your vicinity, select the one that corresponds to the Dash Cam in your vehicle.");

            dashCamDiff3.put("q", "I need to find which model of Dash Cam I am using and what version of the software is running on it. Where can I find this?");
            dashCamDiff3.put("a", "In the Dash Cam tile navigate to the 'Dash Cam Information' section, which has all the information that you need.");

            // The three entries go in as numbered, giving the DASH CAM section three questions.
            dashCamJson.put(dashCamDiff1);
            dashCamJson.put(dashCamDiff2);
            dashCamJson.put(dashCamDiff3);

            dashObject.put("title", "DASH CAM");
            dashObject.put("content",dashCamJson);

            // Appended second, making DASH CAM element 1.
            dataArray.put(dashObject);
        }

        // LOGIN / AUTHENTICATION (built but not added to the help data)
        {
            JSONObject loginObject = new JSONObject();
            JSONArray loginJson = new JSONArray();

            JSONObject loginDiff = new JSONObject();

            loginDiff.put("q", "How can I change my password?");
            loginDiff.put("a", "In the 'Driver' tile, navigate to the 'Change Password' section.");

            loginJson.put(loginDiff);

            loginObject.put("title", "LOGIN / AUTHENTICATION");
            loginObject.put("content",loginJson);
        }

        // APP PERMISSIONS
        {
            JSONObject appObject = new JSONObject();
            JSONArray appJson = new JSONArray();

            JSONObject appDiff = new JSONObject();
            JSONObject dashCamDiff1 = new JSONObject();
            JSONObject dashCamDiff2 = new JSONObject();
            JSONObject dashCamDiff3 = new JSONObject();

            appDiff.put("q", "Why does this app need Bluetooth access?");
            appDiff.put("a", "It uses Bluetooth to automatically find Dash Cams in its vicinity.");

            dashCamDiff1.put("q", "Why does this app need location access?");
            dashCamDiff1.put("a", "It uses the location services to scan for Dash Cams in its vicinity.");

            dashCamDiff2.put("q", "Why does this app need motion detection?");
            dashCamDiff2.put("a", "It uses the motion detection feature provided by your phone to determine if you are in a moving vehicle.");

            dashCamDiff3.put("q", "Why does this app need camera access?");
            dashCamDiff3.put("a", "It uses the camera service for Driver enrollment.");

            // The section's content array receives the location entry followed by the camera
            // entry, in this call order.
            appJson.put(dashCamDiff1);
            appJson.put(dashCamDiff3);

            appObject.put("title", "APP PERMISSIONS");
            appObject.put("content",appJson);

            // Appended third, after GENERAL and DASH CAM.
            dataArray.put(appObject);
        }

        // OTHER
        {
            JSONObject otherObject = new JSONObject();
            // Despite sharing a name with the array in the previous block, this is a separate
            // local; here dashCamJson is a single entry object, not an array.
            JSONArray appJson = new JSONArray();

            JSONObject dashCamJson = new JSONObject();

            dashCamJson.put("q", "My device is not uploading data to the cloud, how do I find if it is still working or not?");
            dashCamJson.put("a", "Go to the 'Dash Cam' tile and check if you can live-stream video from your device. If it is not streaming video, please report this to your Telematics Service Provider. If it is streaming video, your Dash Cam is functional and you can go to the 'Diagnostics' tile to check the status of your device, including when it last connected to the cloud.");
            appJson.put(dashCamJson);

            otherObject.put("title", "OTHER");
            otherObject.put("content",appJson);

            // Appended last, so OTHER is the final element of the data array.
            dataArray.put(otherObject);
        }

        // Stores the assembled array under "data", the only top-level key helData receives.
        helpData.put("data",dataArray);
    }


}
