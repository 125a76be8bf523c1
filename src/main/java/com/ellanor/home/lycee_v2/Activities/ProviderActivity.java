package com.ellanor.home.lycee_v2.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ellanor.home.lycee_v2.Adapters.ProviderFragmentPagerAdapter;
import com.ellanor.home.lycee_v2.Models.Provider;
import com.ellanor.home.lycee_v2.R;

/**
 * One provider's offers: a vouchers tab and a deals tab. Opened with the provider's key under
 * "provider_key" and the Provider itself under "provider".
 */
public class ProviderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider);

        Intent intent = getIntent();
        String providerKey = intent.getStringExtra("provider_key");
        Provider provider = (Provider) intent.getSerializableExtra("provider");

        Toolbar toolbar = findViewById(R.id.provider_toolbar);
        toolbar.setTitle(provider.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabLayout tabLayout = findViewById(R.id.provider_tabs);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ProviderFragmentPagerAdapter(this, getSupportFragmentManager(),
                provider, providerKey));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
