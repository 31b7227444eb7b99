/*
 * Shows the details of one bike deposit passed in as the fragment argument
 * "BIKE_PARKING_LOT_FROM_MAP": a title with the parking lot id, the address, and up to ten bike
 * cards. onCreateView reads the argument, starts location updates, and wires the close button, the
 * route link and one slot listener per card; without a deposit it returns early with only the
 * close button wired. A pickup runs as buildPickupDialog, then startPickupTask, whose result comes
 * back through PickupReceiver; on success onPickupConfirmed leaves for a fresh DrawerActivity. The
 * location presenter started here is stopped in onDestroy.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.MapOverlayController;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.location.LocationFinder;
import com.lorsalia.whitelabel.carsharing.location.MapLocationFinder;
import com.lorsalia.whitelabel.carsharing.model.BikeDepositDetails;
import com.lorsalia.whitelabel.carsharing.model.BikeDetails;
import com.lorsalia.whitelabel.carsharing.model.BikePickupBean;
import com.lorsalia.whitelabel.carsharing.task.BikeConfermaPickupTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BikeDepositDetailFragment extends android.support.v4.app.Fragment implements LocationCallback {
    /**
     * Set only from the fragment arguments in onCreateView; it stays null when the argument is
     * absent, and then the view offers nothing but the close button.
     */
    BikeDepositDetails depositDetails;
    private BookingListener callback;
    /**
     * Read by PickupReceiver, which resets its background to main_color only when it is non-null.
     */
    CardView activeCard;
    LocationFinder presenter;
    private MapOverlayController mapOverlay;
    private TextView routeLink;
    private TextView addressText;
    private TextView depositTitle;

    /**
     * Text view ids of the ten bike cards: index i is slot i and pairs with the card at the same
     * index of cardViewIdArray. bindBikeCards reads both through the list copies made in
     * onCreateView.
     */
    Integer[] cardTextIdArray = new Integer[]{R.id.textViewCard1,
            R.id.textViewCard2,
            R.id.textViewCard3,
            R.id.textViewCard4,
            R.id.textViewCard5,
            R.id.textViewCard6,
            R.id.textViewCard7,
            R.id.textViewCard8,
            R.id.textViewCard9,
            R.id.textViewCard10};
    Integer[] cardViewIdArray = new Integer[]{R.id.card_view,
            R.id.card_view2,
            R.id.card_view3,
            R.id.card_view4,
            R.id.card_view5,
            R.id.card_view6,
            R.id.card_view7,
            R.id.card_view8,
            R.id.card_view9,
            R.id.card_view10};

    private List<Integer> cardTextIds;
    private List<Integer> cardViewIds;
    private LoadingDialog locationHelper;
    private RentalAppState bookingHelper;




    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is made in onCreateView, which may not have run.
        if (presenter != null) {
            presenter.stopUpdates();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional; missing arguments or a missing key leave depositDetails null.
        if(getArguments() != null){
            Bundle bundle = getArguments();
            if (bundle.containsKey("BIKE_PARKING_LOT_FROM_MAP")){
                this.depositDetails = (BikeDepositDetails) bundle.getSerializable("BIKE_PARKING_LOT_FROM_MAP");
            }
        }
        bookingHelper = RentalAppState.getInstance(getActivity());
        this.locationHelper = new LoadingDialog(getActivity());
        this.cardTextIds = new ArrayList<>(Arrays.asList(cardTextIdArray));
        this.cardViewIds = new ArrayList<>(Arrays.asList(cardViewIdArray));

        // Location updates start before the layout is inflated and run until onDestroy stops them;
        // onLocation and onError below do nothing with what arrives.
        presenter = new MapLocationFinder(getActivity());
        ((MapLocationFinder) presenter).setListener(this);
        presenter.startLocating(this);
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_dettaglio_deposito_bike, container, false);

        this.depositTitle = view.findViewById(R.id.dragger_touch_car_pop);
        this.addressText = view.findViewById(R.id.via);


        // The title shows the parking lot id, e.g. "Deposito n. 12" for id 12, but is set only
        // when the deposit has a name; otherwise the layout's own title text stays.
        if (this.depositDetails != null && this.depositDetails.getName() != null ){
            this.depositTitle.setText("Deposito n. "+ String.valueOf(this.depositDetails.getParkingLotId()));}
        if (this.depositDetails != null && this.depositDetails.getName() != null ) {
            this.addressText.setText(this.depositDetails.getName());
        }
        ImageView close = view.findViewById(R.id.dragger_close_car_pop);
        close.setOnClickListener(new RemoveBookingFragmentClickListener(this));
        if (depositDetails == null) {
            // Without the deposit there is no route or bike to open; the panel can only be closed.
            return view;
        }
        routeLink = view.findViewById(R.id.percorso_bici_prenotazione);
        // OR-ing UNDERLINE_TEXT_FLAG into the current flags underlines the link while keeping its
        // other paint flags.
        routeLink.setPaintFlags(routeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        routeLink.setOnClickListener(new DirectionsClickListener(this));


        // Fills the cards from the deposit's bike list, which bindBikeCards may shorten in place
        // to ten entries.
        bindBikeCards(view,depositDetails.getBikes());
        CardView card_view =   view.findViewById(R.id.card_view);
        // Each of the ten cards gets its own slot listener class, numbered from 0, together with
        // the card itself; listeners go on all ten cards, including those bindBikeCards marked as
        // empty.
        card_view.setOnClickListener(new BikeSlot0ClickListener(this,card_view));

        CardView card_view2 =   view.findViewById(R.id.card_view2);
        card_view2.setOnClickListener(new BikeSlot1ClickListener(this,card_view2));

        CardView card_view3 =   view.findViewById(R.id.card_view3);
        card_view3.setOnClickListener(new BikeSlot2ClickListener(this,card_view3));

        CardView card_view4 =   view.findViewById(R.id.card_view4);
        card_view4.setOnClickListener(new BikeSlot3ClickListener(this,card_view4));

        CardView card_view5 =   view.findViewById(R.id.card_view5);
        card_view5.setOnClickListener(new BikeSlot4ClickListener(this,card_view5));

        CardView card_view6 =   view.findViewById(R.id.card_view6);
        card_view6.setOnClickListener(new BikeSlot5ClickListener(this,card_view6));

        CardView card_view7 =   view.findViewById(R.id.card_view7);
        card_view7.setOnClickListener(new BikeSlot6ClickListener(this,card_view7));

        CardView card_view8 =   view.findViewById(R.id.card_view8);
        card_view8.setOnClickListener(new BikeSlot7ClickListener(this,card_view8));

        CardView card_view9 =   view.findViewById(R.id.card_view9);
        card_view9.setOnClickListener(new BikeSlot8ClickListener(this,card_view9));

        CardView card_view10 =   view.findViewById(R.id.card_view10);
        card_view10.setOnClickListener(new BikeSlot9ClickListener(this,card_view10));




        return view;
    }

    /**
     * Writes bike names into the card texts by slot and marks the unused slots. A null list leaves
     * every card as the layout defines it. A list longer than ten is cut down in place to its
     * first ten entries, so the caller's list changes too.
     */
    private void bindBikeCards(View view, List<BikeDetails> bikes) {
        if (bikes == null) { return; }
        if (bikes.size()>10) {
            // Removing at i and stepping i back re-checks the same index: with 12 bikes, i = 10
            // removes one (size 11), then i = 10 again removes another (size 10) and the loop
            // ends.
            for (int i = 0; i<bikes.size(); i++) {
                if (i>9){
                    bikes.remove(i);
                    i--;
                }
            }
        }
        for (int i = 0; i<bikes.size(); i++) {
            TextView textView = view.findViewById(this.cardTextIds.get(i));
            // A null bike or a null name leaves that card's text unchanged, yet the card still
            // counts as used.
            if (bikes.get(i)!= null && bikes.get(i).getName()!=null){
            textView.setText(bikes.get(i).getName());}
        }
        // Slots from bikes.size() up to nine show "-" on the blue_card_disabled color; with three
        // bikes, cards four through ten are marked this way, and with ten bikes none are.
        for (int i = bikes.size(); i<this.cardTextIds.size(); i++){
            TextView textView = view.findViewById(this.cardTextIds.get(i));
            textView.setText("-");
            CardView cardView = view.findViewById(this.cardViewIds.get(i));
            cardView.setCardBackgroundColor(getResources().getColor(R.color.blue_card_disabled));
        }

    }

    /**
     * Builds, but does not show, the unlock confirmation for one bike; the card turns
     * green_text_pressed as soon as the dialog is built, before the user answers. Confirm goes to
     * BikeSelectClickListener and cancel to HighlightCardClickListener, each given this fragment,
     * the dialog and the card.
     */
    Dialog buildPickupDialog(final BikeDetails bikeDetails, final CardView cardView){
        final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
        // Message is the sblocco_bicicletta string, a space, then the bike's name.
        dialog.setMessage(getResources().getString(R.string.sblocco_bicicletta)+" "+bikeDetails.getName());
        dialog.setTitle(R.string.pick_up);
        cardView.setBackgroundColor(getResources().getColor(R.color.green_text_pressed));
        dialog.setPositiveButton(R.string.button_confirm, new BikeSelectClickListener(this,bikeDetails,cardView,dialog));
        dialog.setNegativeButton(R.string.button_annulla,new HighlightCardClickListener(this,dialog,cardView));
        return dialog;
    }

    /**
     * Starts the pickup request for a bike in the given slot; a null bike or slot id returns
     * without a request. The result arrives later through a new PickupReceiver's pending intent,
     * so this method returns before the outcome is known.
     */
    void startPickupTask(BikeDetails bikeDetails, Integer parkingSlotId) {
        if (bikeDetails ==null || parkingSlotId==null) {return;}
        PickupReceiver pickupReceiver = new PickupReceiver();
        PendingIntent pendingIntent = pickupReceiver.getPendingIntent(getActivity());
        BikeConfermaPickupTask pickupTask = new BikeConfermaPickupTask(pendingIntent, getActivity(), parkingSlotId,bikeDetails.getBikeId());
        pickupTask.doExecute();

    }

    /**
     * Handles the pickup task's answer on this fragment: both success and error reset activeCard
     * to main_color when it is set.
     */
    private class PickupReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            if (activeCard != null) {
                activeCard.setBackgroundColor(getResources().getColor(R.color.main_color));
            }
            // A response with no "data" extra resets the card but does not leave the screen.
            BikePickupBean bookingBean = (BikePickupBean) intent.getSerializableExtra("data");
            if (bookingBean != null) {
                onPickupConfirmed(bookingBean);
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // The "message" extra is shown as a long toast.
            String message = intent.getStringExtra("message");
            Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
            if (activeCard != null) {
                activeCard.setBackgroundColor(getResources().getColor(R.color.main_color));
            }
        }
    }



    public interface BookingListener {
    }

    /**
     * Leaves the booking flow: removes the fragment in booking_bike_fragment, commits, finishes
     * the current activity and starts a DrawerActivity with BIKE_RENTED set to true.
     */
    public void onPickupConfirmed(BikePickupBean bike){

        Intent i = new Intent(getActivity(), DrawerActivity.class);
        i.putExtra("BIKE_RENTED",true);
        android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.booking_bike_fragment));
        transaction.commit();
        getActivity().finish();
        startActivity(i);
    }

    /**
     * Receives the map overlay from MapReadyCallback once the map is ready.
     */
    public void setMapOverlay(MapOverlayController mapOverlay) {
        this.mapOverlay = mapOverlay;
    }

    @Override
    public void onLocation(Location location) {
    }

    @Override
    public void onError(String error) {

    }
}
