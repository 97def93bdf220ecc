/*
 * Abstract Stub base that keeps the MainStub from onCreate in a public field and drops it in
 * onDestroy, for subclasses that call super.
 */
package app.stub;

import android.content.Context;

import com.garbelix.sdk.kit.stub.Stub;

   //用来保存MainStub对象
   public abstract class BaseStub implements Stub{

        public MainStub mainStub;
        @Override
        public void onCreate(MainStub mainStub, Context context) {
            this.mainStub = mainStub;
        }

        @Override
        public void onDestroy() {
            this.mainStub = null;
        }
    }
