package de.sollario.robot.interfaces;

public interface IShowLoader {
	
	public void showLoader(boolean show);
	public boolean isLoaderShown();
	/**
	 * Also controls whether a shadow is shown with the loader.
	 */
	public void showLoader(boolean show, boolean showShadow);
}
