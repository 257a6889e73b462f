/*
 * Handles taps on the preferences screen's buttons. Each button has its own listener instance, and
 * the fixed action code in that instance decides what a click does. Each branch reads or changes
 * the activity's view model, then asks the activity to refresh, save, test servers or open another
 * screen or dialog. Saving empties the shared set in SslConfigurator before it tests each server,
 * and the trusted-CA view later describes certificates against that same set. Any action code
 * outside the seven named ones opens a bottom sheet that lists the configured servers for
 * selection.
 */
package unnamed;

import android.content.Intent;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import net.ixvarix.myshare.FavouritesTagsActivity;
import net.ixvarix.myshare.PreferencesActivity;
import net.ixvarix.myshare.R;

public final class PreferencesActionListener implements View.OnClickListener {

    /**
     * Activity that every branch of onClick works through, for its view model, its preferences and
     * its helper methods.
     */
    public final PreferencesActivity preferences;
    /**
     * Fixed at construction and compared against the local codes 0 to 6 in onClick; any other
     * value falls through to the server selector sheet.
     */
    public final int action;

    public PreferencesActionListener(PreferencesActivity _preferences, int _action) {
        action = _action;
        preferences = _preferences;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        final int ACTION_ADVANCED = 0x0;
        final int ACTION_TEST_CONNECTION = 0x1;
        final int ACTION_ADD_SERVER = 0x2;
        final int ACTION_REMOVE_SERVER = 0x3;
        final int ACTION_SAVE_SETTINGS = 0x4;
        final int ACTION_VIEW_TRUSTED_CAS = 0x5;
        final int ACTION_FAVOURITES_TAGS = 0x6;
        // View.OnClickListener: route button actions
        PreferencesActivity p = preferences;
        switch (action) {
            case ACTION_ADVANCED:
                // The flag is flipped before updateAdvancedSection runs, so the section is redrawn
                // from the new value.
                p.advancedSettingsExpanded = !p.advancedSettingsExpanded;
                p.updateAdvancedSettingsVisibility();
                break;
            case ACTION_TEST_CONNECTION:
                // Tests only the currently selected server, passing false where the save branch
                // passes true.
                p.testConnection(p.model.getSelectedServerIndex(), false);
                break;
            case ACTION_ADD_SERVER: {
                int serverCount = p.model.getServerCount();
                // The list is capped at five servers, so a tap when five exist does nothing. The
                // new server's index equals the old count: with 3 servers the count becomes 4 and
                // index 3, the new last entry, is selected before the screen is refreshed and the
                // save button updated.
                if (serverCount < 5) {
                    p.model.setServerCount(serverCount + 1);
                    p.model.setSelectedServerIndex(serverCount);
                    p.refreshUi();
                    p.updateSaveButton();
                }
                break;
            }
            case ACTION_REMOVE_SERVER:
                // The dialog opens only when at least two servers exist, so the last one cannot be
                // removed. The message gets the 1-based number, so selected index 0 shows as 1.
                if (p.model.getServerCount() > 1) {
                    ConfirmDialog.newInstance(
                        p.getString(R.string.preftextRemoveServerTitle),
                        p.getString(R.string.preftextRemoveServerMessage, p.model.getSelectedServerIndex() + 1),
                        p.getString(R.string.favouritesTagsRemove),
                        p.getString(R.string.textCancel)
                    ).show(p.getSupportFragmentManager(), "remove_server");
                }
                break;
            case ACTION_SAVE_SETTINGS:
                // When the model reports no changes and has no pending edits, nothing is written,
                // refreshed or tested.
                if (!p.model.hasChanges() && p.model.getChangedServers().isEmpty()) break; // Not modified
                p.hideKeyboardAndClearFocus();
                AppUtils.saveServerPreferences(p, p.preferences, p.model);
                // Drops the deep-link marker from the model's store once the servers have been
                // written to preferences.
                p.model.state.remove("serversModifiedByDeepLink");
                p.refreshUi();
                Toast.makeText(p, R.string.msgSettingsSaved, Toast.LENGTH_SHORT).show();
                // Now test each configured server
                SslConfigurator.sharedSet.clear(); // Clear before testing
                // Servers whose address is blank after trimming are skipped; every other index is
                // tested with true, unlike the single test button.
                for (int i = 0; i < p.model.getServerCount(); i++) if (!p.model.getUrl(i).trim().isEmpty()) {
                    p.testConnection(i, true);
                }
                break;
            case ACTION_VIEW_TRUSTED_CAS: {
                CharSequence trustedCas = null;
                // When no file is returned, or the file does not exist, trustedCas stays null and
                // showTrustedCas receives null.
                File file = SslConfigurator.getTrustedCasFile(p);
                if (file != null && file.exists()) {
                    try {
                        ArrayList<X509Certificate> certificates = new ArrayList<>();
                        CertificateFactory factory = CertificateFactory.getInstance("X.509");
                        try (InputStream stream = new FileInputStream(file)) {
                            // Reads every certificate in the file in one pass and skips any entry
                            // that is not X.509.
                            for (Certificate certificate : factory.generateCertificates(stream)) {
                                if (certificate instanceof X509Certificate) {
                                    certificates.add((X509Certificate) certificate);
                                }
                            }
                        }
                        // Describes the parsed certificates together with the shared set that the
                        // connection tests after a save write into.
                        trustedCas = SslConfigurator.describeCertificates(p,
                                certificates.toArray(new X509Certificate[0]), SslConfigurator.sharedSet);
                    } catch (Exception e) {
                        // Any read or parse failure replaces the list with this message, which
                        // still gets the description prefix below.
                        trustedCas = "Failed to load certificates: " + e.getMessage();
                    }
                }
                // Prefix the certificate list with the description text
                if (trustedCas != null && trustedCas.length() > 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(p.getString(R.string.preftextTrustedCasDescription)).append("\n\n")
                            .append(trustedCas);
                    trustedCas = builder;
                }
                p.showTrustedCasDialog(R.string.preftextTrustedCasTitle, trustedCas);
                break;
            }
            case ACTION_FAVOURITES_TAGS: {
                Intent intent = new Intent(p, FavouritesTagsActivity.class);
                // Passes the selected server's index to FavouritesTagsActivity under this extra
                // key.
                intent.putExtra("extraServerIndex", p.model.getSelectedServerIndex());
                p.startActivity(intent);
                break;
            }
            default:
                final int serverCount = p.model.getServerCount();
                final int selectedIndex = p.model.getSelectedServerIndex();
                // One callback is shared by every row in the sheet, and each row's listener pairs
                // it with that row's own index.
                final PreferencesCallback sel = new PreferencesCallback(p, 2);
                // Determine which theme we want. We check the attr to see if a custom one is defined,
                // otherwise we fall back to the Design Light bottom sheet theme.
                TypedValue typedValue = new TypedValue();
                // This default applies when the current theme does not resolve
                // bottomSheetDialogTheme; a resolved attribute's resource id replaces it.
                int themeResId = R.style.Theme_Design_Light_BottomSheetDialog;
                // Check if "bottomSheetDialogTheme" is defined in the current theme
                if (p.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, typedValue, true)) {
                    themeResId = typedValue.resourceId;
                }
                // The sheet can be dismissed both by cancelling and by touching outside it.
                BottomSheetDialog dialog = new BottomSheetDialog(p, themeResId);
                // 1. Inflate the sheet layout
                View sheetView = LayoutInflater.from(p).inflate(R.layout.bottom_sheet_server_selector, null);
                // 2. Dynamically add server items
                LinearLayout container = sheetView.findViewById(R.id.serverListContainer);
                // If the layout has no such container, the sheet is shown with no server rows.
                if (container != null) {
                    for (int i = 0; i < serverCount; i++) {
                        View itemView = LayoutInflater.from(p).inflate(R.layout.item_server_selector, container, false);
                        TextView text1 = itemView.findViewById(android.R.id.text1);
                        if (text1 != null) {
                            // Rows are labelled from 1, so index 0 shows as server 1, and only the
                            // row at the selected index is drawn as selected.
                            text1.setText(p.getString(R.string.preftextServerSubtitle, i + 1));
                            AppUtils.applySelectionState(itemView, text1, itemView.findViewById(R.id.checkIcon),
                                    i == selectedIndex, 1);
                        }
                        // Copied for each row, so each listener holds its own index for the
                        // selection callback and the dialog.
                        final int index = i;
                        itemView.setOnClickListener(new ServerItemClickListener(sel, index, dialog));
                        container.addView(itemView);
                    }
                }
                dialog.setContentView(sheetView);
                // The show listener receives the inflated sheet view for work done once the dialog
                // appears.
                dialog.setOnShowListener(new SheetShowListener(sheetView));
                dialog.show();
                break;
        }
    }

}
