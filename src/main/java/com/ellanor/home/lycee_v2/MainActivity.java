package com.ellanor.home.lycee_v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ellanor.home.lycee_v2.Activities.NotificationsActivity;
import com.ellanor.home.lycee_v2.Fragments.About_Fragments.AboutFragment;
import com.ellanor.home.lycee_v2.Fragments.Customer_Support_Fragments.CustomerSupportFragment;
import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.DealFragment;
import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.HomeFragment;
import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.VoucherFragment;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts the sections behind a navigation drawer and opens on Home, whose load fills the popular
 * lists that the category tabs read.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set when the class loads, so detail screens opened from a notification can read the app
     * information before any MainActivity exists.
     */
    public static DatabaseReference dataReference = FirebaseDatabase.getInstance().getReference().child("data");

    public static List<AuthUI.IdpConfig> AUTHPROVIDERSLIST = Arrays.asList(
            new AuthUI.IdpConfig.EmailBuilder().build());

    /**
     * The voucher and deal categories, in tab order. NotificationsActivity's topic keys follow the
     * same order.
     */
    public static ArrayList<String> CATEGORY_LIST = new ArrayList<>(Arrays.asList(
            "Student",
            "Food & Drink",
            "Entertainment",
            "Travel & Accommodation",
            "Health & Lifestyle",
            "Electronics",
            "Fashion",
            "Utilities & Services"));

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if (savedInstanceState == null) {
            MenuItem home = navigationView.getMenu().findItem(R.id.nav_home);
            home.setChecked(true);
            onNavigationItemSelected(home);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_vouchers:
                fragment = new VoucherFragment();
                break;
            case R.id.nav_deals:
                fragment = new DealFragment();
                break;
            case R.id.nav_about:
                fragment = new AboutFragment();
                break;
            case R.id.nav_customer_support:
                fragment = new CustomerSupportFragment();
                break;
            case R.id.nav_notifications:
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, NotificationsActivity.class));
                return false;
            default:
                fragment = new HomeFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        setTitle(item.getTitle());
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
