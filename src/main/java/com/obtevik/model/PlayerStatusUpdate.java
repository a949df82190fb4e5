package com.obtevik.model;

public interface PlayerStatusUpdate {

   /**
    * Function is called to notify player of user touch events when fragment/view is inflated
    * */
   void playerStatusUpdate(String eventName);

   /**
    * Function is called to notify player about when fragment is detached
    * */
   void onCloseFragment();

   /**
    * Receives true for portrait and false otherwise.
    */
   void onViewChanged(boolean isPortrait);
}
