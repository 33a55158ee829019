/*
 * Builds the follow-on Observable for each resource step from the previous step's Boolean. Kind 0
 * follows the zip checksum and leads to unzipping. Kind 1 follows unzipping and leads to the
 * file-list checksum. Any other kind follows that checksum and leads to the move into the cache. A
 * true input schedules the next step on the IO scheduler. A false input yields an Observable of
 * false; after a zip mismatch, a new download is also started.
 */
package app.ime.serve;

import app.util.Logger;

import com.brirevan.xtcime.bean.ResourceBean;

import rx.Observable;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

public final class ResourceStepMapper implements Func1 {
    public final int kind;
    public final ResourceServe resourceService;
    public final ResourceBean resourceBean;

    public ResourceStepMapper(int kind, ResourceBean proxyBean, ResourceServe service) {
        this.kind = kind;
        this.resourceService = service;
        this.resourceBean = proxyBean;
    }

    @Override
    public Object call(Object o) {
        switch(this.kind) {
            case 0:
                return unzipIfSumMatches(this.resourceService, this.resourceBean, (Boolean) o);
            case 1:
                return checkFileListSum(this.resourceService, o);
            default:
                return moveToCache(this.resourceService, this.resourceBean, o);
        }
    }

    private static Observable unzipIfSumMatches(ResourceServe service, ResourceBean resourceBean, Boolean sumMatches) {
        Observable observable;
        if (sumMatches) {
            Logger.debug("ResourceServeImpl", "unzipDownloadFile");
            // subscribeOn(Schedulers.io()) runs the unzip off the subscribing thread.
            observable = Observable.create(new ResourceOnSubscribe(2, resourceBean, service)).subscribeOn(Schedulers.io());
        } else {
            Logger.debug("ResourceServeImpl", "checkDownloadZipSum fail:" + sumMatches);
            // A checksum mismatch downloads the zip again before false is emitted.
            service.downloadResource(resourceBean);
            // ScalarSynchronousObservable emits its single value at subscription without switching
            // schedulers.
            observable = ScalarSynchronousObservable.create(Boolean.FALSE);
        }
        return observable;
    }

    private static Observable moveToCache(ResourceServe service, ResourceBean resourceBean, Object o) {
        return !(Boolean) o ? ScalarSynchronousObservable.create(Boolean.FALSE) : Observable.create(
                new ResourceOnSubscribe(1, resourceBean, service)
        ).subscribeOn(Schedulers.io());
    }

    private static Observable checkFileListSum(ResourceServe service, Object o) {
        return !(Boolean) o ? ScalarSynchronousObservable.create(Boolean.FALSE) : Observable.create(
                new DownloadChecksumOnSubscribe(service)
        ).subscribeOn(Schedulers.io());
    }
}
