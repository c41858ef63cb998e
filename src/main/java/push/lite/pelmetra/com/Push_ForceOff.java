/*
 * Rewrites one stored device record in shared preferences, setting its fields 6 and 11 to the text
 * "false". isCloud picks which list is read: each list is one string of records separated by
 * "###KELVIN###", and each record splits into fields on "@@@KELVIN@@@". The method splits the list
 * and trims every field of the chosen record. It then replaces those two fields, rejoins the list
 * and commits it back under the same key.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.SharedPreferences;

public final class Push_ForceOff implements TypeDefine
{
    public static void setRegPushVideoOff(Context theContext, int deviceSN, boolean isCloud)
    {
        SharedPreferences loadSp = theContext.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);

        if (isCloud == true)
        {
            String[] devSPList = loadSp.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "").split("###KELVIN###");
            String combineString = "";

            // The cloud branch writes nothing when deviceSN is past the end of the list; the local
            // branch below has no such check.
            if (deviceSN < devSPList.length)
            {
                String[] thisDeviceDetail = devSPList[deviceSN].split("@@@KELVIN@@@");

                for (int i = 0; i < thisDeviceDetail.length; i++)
                    thisDeviceDetail[i] = thisDeviceDetail[i].trim();

                // Field 0 starts the record so each later field can carry its own leading
                // separator. split drops trailing empty fields, so a record with no text after
                // field 5 gets no field 6 written.
                combineString = thisDeviceDetail[0];

                for (int i = 1; i < thisDeviceDetail.length; i++)
                {
                    if (i == 6)
                        combineString += "@@@KELVIN@@@false";
                    else if (i == 11)
                        combineString += "@@@KELVIN@@@false";
                    else
                        combineString += "@@@KELVIN@@@" + thisDeviceDetail[i];
                }

                String newDevString = "";

                // Starting at 1 skips element 0, the text before the first separator, and each
                // kept record gets a leading separator. So "###KELVIN###A###KELVIN###B" is written
                // back in the same shape.
                for (int i = 1; i < devSPList.length; i++)
                {
                    if (i == deviceSN)
                    {
                        newDevString += "###KELVIN###" + combineString;
                        devSPList[i] = combineString;
                    }
                    else
                    {
                        newDevString += "###KELVIN###" + devSPList[i];
                    }
                }

                // commit() writes synchronously before returning.
                loadSp.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", newDevString).commit();
            }
        }
        else
        {
            String oldStringDev = loadSp.getString("PELMETRA_DEVICE_BY_KELVIN", "");
            String[] devSPList = oldStringDev.split("###KELVIN###");
            String thisDeviceString = devSPList[deviceSN];

            // Pad empty fields so that split keeps every position
            while (thisDeviceString.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0)
                thisDeviceString = thisDeviceString.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");

            // The padding loop above must repeat because replace does not overlap matches. Three
            // separators in a row become separator, space, separator, separator after one pass,
            // and need a second pass to pad the last gap.
            String[] thisDeviceDetail = thisDeviceString.split("@@@KELVIN@@@");
            String combineString = "";

            for (int i = 0; i < thisDeviceDetail.length; i++)
                thisDeviceDetail[i] = thisDeviceDetail[i].trim();

            combineString = thisDeviceDetail[0];

            for (int i = 1; i < thisDeviceDetail.length; i++)
            {
                if (i == 6)
                    combineString += "@@@KELVIN@@@false";
                else if (i == 11)
                    combineString += "@@@KELVIN@@@false";
                else
                    combineString += "@@@KELVIN@@@" + thisDeviceDetail[i];
            }

            String newDevString = "";

            for (int i = 1; i < devSPList.length; i++)
            {
                if (i == deviceSN)
                {
                    newDevString += "###KELVIN###" + combineString;
                    devSPList[i] = combineString;
                }
                else
                {
                    newDevString += "###KELVIN###" + devSPList[i];
                }
            }

            loadSp.edit().putString("PELMETRA_DEVICE_BY_KELVIN", newDevString).commit();
        }
    }
}
