package de.sollario.robot.interfaces;

public interface IShowLoader {
	
	public void showLoader(boolean show);
	public boolean isLoaderShown();
	/**
	 * Also controls whether the loader is shown at once instead of after a delay.
	 */
	public void showLoader(boolean show, boolean immediately);
}
