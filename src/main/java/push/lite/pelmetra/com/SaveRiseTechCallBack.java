/*
 * Callback interface that reports whether a save succeeded.
 */
package push.lite.pelmetra.com;

interface SaveRiseTechCallBack {
    void onSaved(final Boolean success);
}
