/*
 * Callbacks for firewall list rows: a plain item click, plus edit and delete requests that each
 * receive the adapter, the Rule and its position.
 */
package de.sollario.robot.interfaces;

import android.view.View;

import de.sollario.robot.adapters.ListFirewallAdapter;
import de.sollario.robot.client.objects.Rule;

public interface IFirewallListItemListener {

	void OnItemClick(View itemView);
	void OnEdit(ListFirewallAdapter adapter,Rule rule, int position);
	void OnDelete(ListFirewallAdapter adapter,Rule rule, int position);
}
