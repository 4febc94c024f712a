/*
 * Click callbacks for snapshot entries; delete and restore each receive the clicked View and its
 * Snapshot.
 */
package de.sollario.robot.interfaces;

import android.view.View;

import de.sollario.robot.client.objects.Snapshot;

public interface ISnapshotOnClickListener {

	void OnDeleteClick(View v, Snapshot snapshot);
	void OnRestoreClick(View v, Snapshot snapshot);
}
