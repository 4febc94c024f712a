/*
 * Shows one status announcement passed in arguments. Its title, with the first letter upper-cased,
 * becomes both the screen title and the text title. Its last update time is formatted by a pattern
 * from string resources, and its summary is rendered from HTML.
 */
package de.sollario.robot.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.sollario.robot.R;
import de.sollario.robot.client.objects.StatusAnnouncement;

import java.text.SimpleDateFormat;

public class StatusAnnouncementFragment extends Fragment {

    private StatusAnnouncement _statusAnnouncement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must carry the announcement; nothing is saved to or restored from instance
        // state.
        _statusAnnouncement = getArguments().getParcelable("statusAnnouncement");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_announcement, container, false);

        // Upper-cases only the first character, so "planned maintenance" becomes "Planned
        // maintenance"; an empty title makes substring throw.
        String title = _statusAnnouncement.getTitle().substring(0, 1).toUpperCase() + _statusAnnouncement.getTitle().substring(1);

        getActivity().setTitle(title);

        TextView textViewTitle = view.findViewById(R.id.textViewTitle);

        textViewTitle.setText(title);

        TextView textViewUpdate = view.findViewById(R.id.textViewUpdated);

        // The pattern comes from string resources, so each translation can set its own date
        // layout.
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.datetime_format));
        String updated = formatter.format(_statusAnnouncement.getUpdated());

        textViewUpdate.setText(updated);

        TextView textViewSummary = view.findViewById(R.id.textViewSummary);

        textViewSummary.setText(Html.fromHtml(_statusAnnouncement.getSummary()));

        return view;
    }
}
